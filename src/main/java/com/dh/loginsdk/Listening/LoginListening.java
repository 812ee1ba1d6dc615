/*
 * Callback given to OpenLogin and passed on to the login dialog. Both outcomes default to no-ops,
 * and getRegAccountCode returns null unless a subclass overrides it.
 */
package com.dh.loginsdk.Listening;

import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.RegType;

/**
 * 登录回调
 *
 */

public abstract class LoginListening implements IObjectListening<LoginReturn>{

	//登录成功
    @Override
    public void OnSuccess(LoginReturn t) {}

  //登录失败
    @Override
    public void OnFailure(int errorNo,String strMsg) {}
    
    //获得注册账号的类型
    public String getRegAccountCode(RegType regType) {
		
		return null;
		
	}
    
}
