/*
 * Serializable holder for one notification: an int id and mode plus title, content, ticker and url
 * strings. Each field is set and read through plain accessors with no checks, so any field may
 * stay null or zero until it is set.
 */
package com.dh.pushsdk.entities;

import java.io.Serializable;

/**
 * 通知信息: what DHPushSDKHelper.setNotice shows (title, ticker, text), with the push id, mode
 * and url the app keeps for the activity the notification opens.
 */
public class AppNoticePushInfo implements Serializable {

	/**
	 * Fixed version id. Changing it makes previously serialized instances fail to deserialize, so
	 * keep it as it is unless the stored forms are meant to be dropped.
	 */
	private static final long serialVersionUID = 1L;

	private int pushId;
	private int pushMode;
	private String pushTitel;
	private String pushContext;
	private String pushTickerText;
	private String pushUrl;

	public int getPushId() {
		return pushId;
	}

	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	public int getPushMode() {
		return pushMode;
	}

	public void setPushMode(int pushMode) {
		this.pushMode = pushMode;
	}

	public String getPushTitel() {
		return pushTitel;
	}

	public void setPushTitel(String pushTitel) {
		this.pushTitel = pushTitel;
	}

	public String getPushContext() {
		return pushContext;
	}

	public void setPushContext(String pushContext) {
		this.pushContext = pushContext;
	}

	public String getPushTickerText() {
		return pushTickerText;
	}

	public void setPushTickerText(String pushTickerText) {
		this.pushTickerText = pushTickerText;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}
}
