/*
 * A no-op base callback for a CheckTokenReturn result; subclasses override the outcomes they need.
 */
package com.dh.loginsdk.Listening;

import com.dh.loginsdk.entities.CheckTokenReturn;

/**检查账号是否有效
 *
 */
public abstract class CheckTokenListening implements IObjectListening<CheckTokenReturn>{

	@Override
	public void OnSuccess(CheckTokenReturn t) {}
	@Override
	public void OnFailure(int errorNo,String strMsg) {}

	}
