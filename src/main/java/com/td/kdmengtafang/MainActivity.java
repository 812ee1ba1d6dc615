/*
 * Hosts the main screen: a slide-out menu and a content area that switches between home, sign-in
 * and settings fragments. init sizes the menu to 90% of the screen width, creates the fragments,
 * and registers the menu and three content fragments on a private Guava EventBus. The menu
 * fragment is placed at once, while content appears only after a menu item is chosen. The
 * @Subscribe methods handle menu clicks, given as Views, and list clicks, given as WebInfoVo.
 * postLoginState delivers LoginEvents to the registered fragments.
 */
package com.td.kdmengtafang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.library.dh.BaseFragmentActivity;
import com.library.dh.utils.ScreenUtils;
import com.library.dh.widget.slidemenu.SlideMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.entity.HomeListItemVo;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.event.LoginEvent;
import com.td.kdmengtafang.main.DatumFragment;
import com.td.kdmengtafang.main.HomeFragment;
import com.td.kdmengtafang.main.PrimaryMenuFragment;
import com.td.kdmengtafang.main.SettingFragment;
import com.td.kdmengtafang.main.SignFragment;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentActivity {
	@ViewInject(R.id.slidemenu)
	private SlideMenu mSlideMenu;
	@ViewInject(R.id.tv_title)
	private TextView mTitleTv;

	/**
	 * Fraction of the screen width given to the slide menu; on a 1080-pixel-wide screen, init
	 * makes the menu 972 pixels wide.
	 */
	private final float menuFator = 0.9f;

	private PrimaryMenuFragment primaryMenu;
	private HomeFragment homeFragment;
	private SignFragment signFragment;
	private DatumFragment datumFragment;
	private SettingFragment settingFragment;
	
	private EventBus bus = null;

	private final int REQUESTCODE_UPDATE_USER = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		((ImageButton)findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_menu);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes the menu on every return and lets the application show any pending notice or
		// update dialog over this activity.
		mSlideMenu.close(true);
		((KDMTFApplication)getApplication()).updateAndHandlePushInfo(this);
	}

	private void init() {
		int menuWidth = (int) (ScreenUtils.getInstanse().getDm(this).widthPixels * menuFator);
		View primaryMenuView = mSlideMenu.getPrimaryMenu();
		ViewGroup.LayoutParams lp = primaryMenuView.getLayoutParams();
		lp.width = menuWidth;
		primaryMenuView.setLayoutParams(lp);

		mSlideMenu.setEdgeSlideEnable(true);

		primaryMenu = new PrimaryMenuFragment();

		homeFragment = new HomeFragment();
		signFragment = new SignFragment();
		datumFragment = new DatumFragment();
		settingFragment = new SettingFragment();
		
		// A private bus named after this class; only the objects registered on it here receive
		// postLoginState events.
		bus = new EventBus(getClass().getSimpleName());

		bus.register(primaryMenu);
		bus.register(homeFragment);
		bus.register(signFragment);
		bus.register(settingFragment);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.menu_primary, primaryMenu);
		transaction.commit();
	}

	@OnClick({ R.id.btn_left })
	public void onMainClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			mSlideMenu.open(false, true);
			break;
		}
	}

	/**
	 * 侧滑事件
	 * @param v
	 */
	@Subscribe
	public void onPrimaryMenuClick(View v) {
		// Opening the profile or sign screen first posts a logged-in event to the registered
		// fragments, before either screen is shown.
		if(v.getId() == R.id.ll_sign || v.getId() == R.id.ll_personinfo){
			postLoginState(new LoginEvent().setLogin(true));
		}
		
		switch (v.getId()) {
		case R.id.ll_personinfo:
			Intent intent = new Intent(this, PersonInfoActivity.class);
			startActivityForResult(intent, REQUESTCODE_UPDATE_USER);
			overridePendingTransition(R.anim.translate_show_bottom_to_top, android.R.anim.fade_out);
			// Returns without closing the menu, because the profile screen opens as a separate
			// activity for a result.
			return;
		case R.id.ll_home:
			mTitleTv.setText(R.string.app_name);
			replaceContent(homeFragment);
			break;
		case R.id.ll_sign:
			mTitleTv.setText(R.string.string_title_sign);
			replaceContent(signFragment);
			break;
		case R.id.ll_set:
			mTitleTv.setText(R.string.string_title_setting);
			replaceContent(settingFragment);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 导航列表项事件
	 * @param webInfo
	 */
	@Subscribe
	public void onWebInfoClick(WebInfoVo webInfo){
		Intent intent = new Intent(this, WebViewActivity.class);
		if(webInfo instanceof HomeListItemVo){
			HomeListItemVo listItem = (HomeListItemVo)webInfo;
			// For home list items without an image URL, the large image URL is copied in before
			// the item is passed to WebViewActivity.
			if(TextUtils.isEmpty(webInfo.getImageUrl()) && !TextUtils.isEmpty(listItem.getBigImageUrl())){
				webInfo.setImageUrl(listItem.getBigImageUrl());
			}
		}
		
		intent.putExtra("webinfo", webInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_show_bottom_to_top, android.R.anim.fade_out);
	}

	private void replaceContent(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commit();
		// Closes the menu after every content switch.
		mSlideMenu.close(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the menu's user display whenever the profile screen returns, whatever its
		// result code.
		if (requestCode == REQUESTCODE_UPDATE_USER) {
			primaryMenu.setPrimaryUser();
		}
	}
	
	/**
	 * Posts the login state to the event bus subscribers.
	 * @param event
	 */
	public void postLoginState(LoginEvent event){
		bus.post(event);
	}
}
