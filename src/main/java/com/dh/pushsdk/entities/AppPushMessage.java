package com.dh.pushsdk.entities;

import java.io.Serializable;

/**
 * 推送消息: one message the push server sent, as broadcast to the app (extra
 * "APP_DH_PUSH_MESSAGE"). contextText is the JSON text the app reads (title, content).
 */
public class AppPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pushId;
	private int appPushType;
	private String contextText;
	private String URL;

	public int getPushId() {
		return pushId;
	}

	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	public int getAppPushType() {
		return appPushType;
	}

	public void setAppPushType(int appPushType) {
		this.appPushType = appPushType;
	}

	public String getContextText() {
		return contextText;
	}

	public void setContextText(String contextText) {
		this.contextText = contextText;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}
}
