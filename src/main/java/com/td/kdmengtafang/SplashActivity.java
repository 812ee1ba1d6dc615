/*
 * Routes each launch to either the welcome guide or a timed splash screen, both ending in
 * MainActivity. The guide shows on first launch (sp_welcome not yet true) or when the intent has
 * extra "welcome" true. Otherwise a full-screen home image sized to the display is loaded, an
 * update check runs, and a message delayed 2000 ms goes to a static handler whose callback opens
 * the main screen. A tap on the last guide page either just finishes (forced display) or stores
 * the done flag and push defaults, then sends the same message with no delay.
 */
package com.td.kdmengtafang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.library.dh.BaseFragmentActivity;
import com.library.dh.utils.PreferenceUtils;
import com.library.dh.utils.ScreenUtils;
import com.library.dh.utils.StaticHandlerUtils;
import com.library.dh.widget.indicator.IndicatorLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.adapter.SplashWelcomeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseFragmentActivity implements StaticHandlerUtils.StaticHandlerCallBack {
	private BitmapUtils bitmap = null;
	private final int WHAT_WELCOME = 1;
	private final int WHAT_SPLASH = 2;

	/**
	 * True only when the launching intent has extra "welcome" true; it forces the guide and makes
	 * its last page simply finish.
	 */
	private boolean settingShow = false;

	// 欢迎
	@ViewInject(R.id.ind_welcome)
	private IndicatorLayout mWelcomeInd;
	private SplashWelcomeAdapter mWelcomeAdapter;

	// 启动
	private final int UPDATE_TIME_OUT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sp_welcome is written true only by a tap on the last guide page.
		final Boolean openDone = PreferenceUtils.readValue(SplashActivity.this, "sp_welcome", boolean.class);
		// 跳转到引导页
		final Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				settingShow = bundle.getBoolean("welcome", false);
			}
		}
		if (!openDone || settingShow) {
			setContentView(R.layout.activity_welcome);
			ViewUtils.inject(this);
			initWelcome();
		} else {
			bitmap = new BitmapUtils(this);
			// Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, which fits in an int.
			bitmap.configDefaultCacheExpiry(3 * 24 * 60 * 60 * 1000);
			// welcome_splash is shown both while the image loads and when it fails.
			bitmap.configDefaultLoadingImage(R.drawable.welcome_splash);
			bitmap.configDefaultLoadFailedImage(R.drawable.welcome_splash);
			ImageView home = new ImageView(this);
			home.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			home.setScaleType(ImageView.ScaleType.FIT_XY);
			DisplayMetrics dm = ScreenUtils.getInstanse().getDm(this);
			String path = "http://app.example/KDMTF/getHomeImage.do?width=sw&height=sh";
			// The sw and sh placeholders become the screen pixel size, e.g. 1080x1920 gives
			// width=1080&height=1920.
			path = path.replace("sw", String.valueOf(dm.widthPixels)).replace("sh", String.valueOf(dm.heightPixels));
			bitmap.display(home, path);
			setContentView(home);
			((KDMTFApplication) getApplication()).checkUpdate(null, 2);
			final StaticHandlerUtils handler = StaticHandlerUtils.getInstance();
			// After UPDATE_TIME_OUT (2000 ms) the handler calls onHandlerCallBack, which opens
			// MainActivity.
			handler.newStaticHandlerInstnce(this).sendEmptyMessageDelayed(WHAT_WELCOME, UPDATE_TIME_OUT);
		}
	}

	@SuppressLint("InflateParams")
	private void initWelcome() {
		((KDMTFApplication) getApplication()).checkUpdate(null, 1);
		mWelcomeAdapter = new SplashWelcomeAdapter();
		mWelcomeInd.setAdapter(mWelcomeAdapter);
		List<View> list = new ArrayList<View>();
		ImageView one = new ImageView(this);
		ImageView two = new ImageView(this);
		ImageView three = new ImageView(this);
		one.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		two.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		three.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		one.setBackgroundResource(R.drawable.welcome1_1);
		two.setBackgroundResource(R.drawable.welcome2_1);
		three.setBackgroundResource(R.drawable.welcome3_1);
		// Only the third page reacts to taps.
		three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (settingShow) {
					finish();
				} else {
					// Marks the guide as done and turns push, ring and shake on before leaving.
					PreferenceUtils.writeValue(SplashActivity.this, "sp_welcome", true);
					PreferenceUtils.writeValue(SplashActivity.this, "sp_push_enable", true);
					PreferenceUtils.writeValue(SplashActivity.this, "sp_push_ring", true);
					PreferenceUtils.writeValue(SplashActivity.this, "sp_push_shake", true);
					final StaticHandlerUtils handler = StaticHandlerUtils.getInstance();
					// A zero delay still goes through the handler callback, so both paths enter
					// the main screen the same way.
					handler.newStaticHandlerInstnce(SplashActivity.this).sendEmptyMessageDelayed(WHAT_WELCOME, 0);
				}
			}

		});
		list.add(one);
		list.add(two);
		list.add(three);
		mWelcomeAdapter.setWelcomeList(list);
	}

	private void enterMain() {
		final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps Back in MainActivity from returning to this screen.
		finish();
	}

	@Override
	public void onHandlerCallBack(Message msg) {
		// Every message enters the main screen; msg.what is not checked.
		enterMain();
	}

}
