package com.dh.pushsdk.entities;

/**
 * 应用信息: the app id and key the push service registers with.
 */
public class AppInfo {

	private int appID;
	private String appKey;

	public AppInfo(int appID, String appKey) {
		this.appID = appID;
		this.appKey = appKey;
	}

	public int getAppID() {
		return appID;
	}

	public String getAppKey() {
		return appKey;
	}
}
