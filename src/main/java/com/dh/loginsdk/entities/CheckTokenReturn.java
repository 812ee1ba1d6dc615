package com.dh.loginsdk.entities;

import net.tsz.afinal.db.sqlite.ObjectJson;

public class CheckTokenReturn extends ObjectJson {

	/** 1 有效, 0 验证失败, -1 签名错误, -2 服务器维护, -3 令牌过期, -4 已被使用 **/
	private int result;

	public int getResult() {
		return result;
	}

}
