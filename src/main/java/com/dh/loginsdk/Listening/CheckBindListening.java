/*
 * A no-op base callback for the bind-status check; BindCheckListener extends it to open or refuse
 * the bind dialog.
 */
package com.dh.loginsdk.Listening;

import com.dh.loginsdk.entities.CheckBindReturn;

/**
 * 检测绑定回调
 *
 */

public abstract class CheckBindListening implements IObjectListening<CheckBindReturn>{

	@Override
	public void OnSuccess(CheckBindReturn t) {}
	
	@Override
	public void OnFailure(int errorNo,String strMsg) {}

	}
