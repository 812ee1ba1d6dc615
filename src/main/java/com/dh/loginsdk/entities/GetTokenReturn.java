/*
 * Holds a token reply: a result code, a login URL and a token. getResultCode reads the field
 * result and getLoginUrl reads loginurl, so filling by field name needs those spellings.
 */
package com.dh.loginsdk.entities;

import net.tsz.afinal.db.sqlite.ObjectJson;

public class GetTokenReturn extends ObjectJson{
	private int result;
	
	private String loginurl;
	
	private String token;
	
	public int getResultCode() {
		return result;
	}

	public void setResultCode(int resultCode) {
		this.result = resultCode;
	}

	public String getLoginUrl() {
		return loginurl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginurl = loginUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
