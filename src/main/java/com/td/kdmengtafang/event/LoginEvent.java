package com.td.kdmengtafang.event;

/**
 * topic 登录事件
 * 
 */
public class LoginEvent {
	private boolean isLogin = false;
	private boolean isLogout = false;
	
	public boolean isLogin() {
		return isLogin;
	}
	
	public boolean isLogout() {
		return isLogout;
	}
	
	/**
	 * topic 当登录成功或者登录状态改变时 设为ture
	 * @param isLogin 是否为登录状态
	 * @return 当前事件对象
	 */
	public LoginEvent setLogin(boolean isLogin) {
		this.isLogin = isLogin;
		return this;
	}
	
	public LoginEvent setLogout(boolean isLogout) {
		this.isLogout = isLogout;
		return this;
	}
}
