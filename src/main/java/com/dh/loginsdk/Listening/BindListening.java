/*
 * Callback for the account-binding flow. Both outcomes default to no-ops, and getRegAccountCode
 * returns null unless a subclass overrides it.
 */
package com.dh.loginsdk.Listening;

import com.dh.loginsdk.entities.BindReturn;
import com.dh.loginsdk.entities.RegType;

/**
 * 绑定回调
 *
 */

public abstract class BindListening implements IObjectListening<BindReturn>{

	/**
	 * 绑定成功
	 */
	@Override
	public void OnSuccess(BindReturn t) {}
	
	/**
	 * 绑定失败
	 */
	@Override
	public void OnFailure(int errorNo,String strMsg) {}
	
	/**
	 * 获得注册账号的类型
	 * @param regType
	 * @return
	 */
	public String getRegAccountCode(RegType regType) {
		
		return null;
		
	}
	
}
