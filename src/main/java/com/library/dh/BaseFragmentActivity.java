/*
 * Pushes each FragmentActivity onto the IActivityManager stack in onCreate and pops it in
 * onDestroy, matching BaseActivity for fragment-based screens.
 */
package com.library.dh;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.library.dh.utils.IActivityManager;

/**
 * FragmentActivity 基类，将所有的activity放到IActivityManager管理中
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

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
