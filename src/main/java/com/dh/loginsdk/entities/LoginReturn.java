/*
 * Login result filled from the server JSON by ObjectJson.fromJson in LoginApi.login, which then
 * overwrites loginType and tourist itself.
 */
package com.dh.loginsdk.entities;

import net.tsz.afinal.db.sqlite.ObjectJson;

public class LoginReturn extends ObjectJson {

	private String uid;

	private String username;

	private String token;

	/** 登录时间（秒） **/
	private long time;

	private LoginType loginType;

	private boolean tourist;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * No setter here, so the value stays 0 unless the JSON parse fills it.
	 */
	public long getTime() {
		return time;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public boolean isTourist() {
		return tourist;
	}

	public void setTourist(boolean tourist) {
		this.tourist = tourist;
	}

}
