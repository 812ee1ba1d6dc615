/*
 * Receives the DeviceInfo from getDeviceinfo; because it is not abstract, it can be instantiated
 * directly.
 */
package com.dh.loginsdk.Listening;

import com.dh.loginsdk.entities.DeviceInfo;

public class GetDeviceInfoListening implements IObjectListening<DeviceInfo>{

	@Override
	public void OnSuccess(DeviceInfo t) {}
	
	@Override
	public void OnFailure(int errorNo,String strMsg) {}

	}
