/*
 * A mutable configuration holder for the login SDK with an app id, a main and a secondary channel,
 * and a flag for showing the tourist option. The flag defaults to true, and the channels stay null
 * until set.
 */
package com.dh.loginsdk.entities;

public class LoginSDKConfig {

	private int mAppID;

	private String mainChannel;

	private String secoChannel;

	private boolean isShowTourist = true;

	public int getAppID() {
		return mAppID;
	}

	public void setAppID(int mAppID) {
		this.mAppID = mAppID;
	}

	public boolean isShowTourist() {
		return isShowTourist;
	}

	public void setShowTourist(boolean isShowTourist) {
		this.isShowTourist = isShowTourist;
	}

	public String getMainChannel() {
		return mainChannel;
	}

	public void setMainChannel(String mainChannel) {
		this.mainChannel = mainChannel;
	}

	public String getSecoChannel() {
		return secoChannel;
	}

	public void setSecoChannel(String secoChannel) {
		this.secoChannel = secoChannel;
	}

}
