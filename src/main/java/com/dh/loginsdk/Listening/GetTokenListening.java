/*
 * A no-op base callback for a GetTokenReturn result; subclasses override success or failure as
 * needed.
 */
package com.dh.loginsdk.Listening;

import com.dh.loginsdk.entities.GetTokenReturn;

/**
 *
 * 获取Token回调
 */
public abstract class GetTokenListening implements IObjectListening<GetTokenReturn>{

	@Override
	public void OnSuccess(GetTokenReturn t) {}
	@Override
	public void OnFailure(int errorNo,String strMsg) {}

	}
