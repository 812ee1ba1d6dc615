/*
 * A plain holder of device and account details for a mobile log record. Its field types line up
 * with LoginManager's helpers: an int network class like getNetworkType's 0 to 4, and strings like
 * the subscriber id, the "h*w" screen size, the device name and the OS version. The holder does no
 * checking, and every field is null or 0 until it is set.
 */
package com.dh.loginsdk.entities;

public class UpMobileLogInfo {

	/** 网络类型 wifi/cmnet **/
	private int netWorkType;

	/** sim卡的信息 **/
	private String sim;

	/** 屏幕分辩率 **/
	private String displayScreen;

	/** 手机型号 **/
	private String deviceName;

	/** android版本如4.2 **/
	private String version;

	private String mobileinfo;

	/** 帐号id **/
	private String accountId;

	public int getNetWorkType() {
		return netWorkType;
	}

	public void setNetWorkType(int netWorkType) {
		this.netWorkType = netWorkType;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getDisplayScreen() {
		return displayScreen;
	}

	public void setDisplayScreen(String displayScreen) {
		this.displayScreen = displayScreen;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMobileinfo() {
		return mobileinfo;
	}

	public void setMobileinfo(String mobileinfo) {
		this.mobileinfo = mobileinfo;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

}
