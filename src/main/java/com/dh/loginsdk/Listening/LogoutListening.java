/*
 * Logout callback; success carries Void, so Logout always passes null to OnSuccess.
 */
package com.dh.loginsdk.Listening;

public abstract class LogoutListening implements IObjectListening<Void>{

	@Override
	public void OnSuccess(Void t) {}
	@Override
	public void OnFailure(int errorNo,String strMsg) {}

	}
