/*
 * Holds a user's profile parsed from JSON, each field taken from the key in its annotation; the
 * "icon" key fills iconUrl.
 */
package com.td.kdmengtafang.entity;

import com.library.dh.json.annotation.JsonPrimitiveValue;

/**
 * 用户信息
 */
public class UserInfoVo {

	@JsonPrimitiveValue(key = "uid")
	private String uid;

	@JsonPrimitiveValue(key = "username")
	private String username;

	@JsonPrimitiveValue(key = "signature")
	private String signature;

	@JsonPrimitiveValue(key = "icon")
	private String iconUrl;

	/** "0" 男 */
	@JsonPrimitiveValue(key = "sex")
	private String sex;

	@JsonPrimitiveValue(key = "phone")
	private String phone;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getSignature() {
		return signature;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public boolean isMan() {
		// Only the exact string "0" counts as male; null or any other value gives false.
		return "0".equals(sex);
	}

	public String getPhone() {
		return phone;
	}
}
