/*
 * Holds the result of a bind call: a result code, an id, mobile info and an account. The accessors
 * use different names from the fields (getUid reads id, getToken reads mobileinfo, getUsername
 * reads account), so any code that fills objects by field name must use the field names.
 */
package com.dh.loginsdk.entities;

import net.tsz.afinal.db.sqlite.ObjectJson;

public class BindReturn extends ObjectJson {

	private int result;

	private String id;

	private String mobileinfo;

	private String account;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUid() {
		return id;
	}

	public void setUid(String uid) {
		this.id = uid;
	}

	public String getToken() {
		return mobileinfo;
	}

	public void setToken(String token) {
		this.mobileinfo = token;
	}

	public String getUsername() {
		return account;
	}

	public void setUsername(String userName) {
		this.account = userName;
	}

}
