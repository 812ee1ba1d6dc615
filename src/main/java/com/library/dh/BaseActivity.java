/*
 * Pushes each activity onto the IActivityManager stack in onCreate and pops it in onDestroy, so
 * the manager tracks every live subclass instance.
 */
package com.library.dh;

import android.app.Activity;
import android.os.Bundle;

import com.library.dh.utils.IActivityManager;

/**
 * activity 基类，将所有的activity放到IActivityManager管理中
 * 
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IActivityManager.getInstance().popActivity(this);
	}
}
