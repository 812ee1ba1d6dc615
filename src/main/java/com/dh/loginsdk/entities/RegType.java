/*
 * The two registration kinds, common and bind-account, each with an English description.
 */
package com.dh.loginsdk.entities;

public enum RegType {
	COMMON_REG("common reg code"), BIND_ACCOUNT_REG("bind account reg code");

	private String describe;

	private RegType(String describe) {
		this.describe = describe;
	}

	public final String getDescribe() {
		return describe;
	}
}
