/*
 * Plain holder of device details, with a getter and setter per field and no checks or conversion;
 * values are kept exactly as given.
 */
package com.dh.loginsdk.entities;

public class DeviceInfo {

	/** 厂商~设备~型号 **/
	private String deviceMode;

	/** 0 未知, 1 wifi, 2 2G, 3 3G, 4 LTE **/
	private int deviceNetWorkType;

	private String deviceSIM;

	/** 高*宽 **/
	private String deviceDPI;

	private String deviceOSName;

	private String deviceOSVersion;

	private String deviceUniqueCode;

	public String getDeviceMode() {
		return deviceMode;
	}

	/**
	 * The field note expects three parts joined with '~', but this setter accepts any string.
	 */
	public void setDeviceMode(String deviceMode) {
		this.deviceMode = deviceMode;
	}

	/**
	 * Returns the code as set, 0 (unknown) before any setter call; no range check is made.
	 */
	public int getDeviceNetWorkType() {
		return deviceNetWorkType;
	}

	public void setDeviceNetWorkType(int deviceNetWorkType) {
		this.deviceNetWorkType = deviceNetWorkType;
	}

	public String getDeviceSIM() {
		return deviceSIM;
	}

	public void setDeviceSIM(String deviceSIM) {
		this.deviceSIM = deviceSIM;
	}

	public String getDeviceDPI() {
		return deviceDPI;
	}

	public void setDeviceDPI(String deviceDPI) {
		this.deviceDPI = deviceDPI;
	}

	public String getDeviceOSName() {
		return deviceOSName;
	}

	public void setDeviceOSName(String deviceOSName) {
		this.deviceOSName = deviceOSName;
	}

	public String getDeviceOSVersion() {
		return deviceOSVersion;
	}

	public void setDeviceOSVersion(String deviceOSVersion) {
		this.deviceOSVersion = deviceOSVersion;
	}

	public String getDeviceUniqueCode() {
		return deviceUniqueCode;
	}

	public void setDeviceUniqueCode(String deviceUniqueCode) {
		this.deviceUniqueCode = deviceUniqueCode;
	}

}
