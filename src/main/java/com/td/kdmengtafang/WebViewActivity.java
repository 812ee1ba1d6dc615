/*
 * Shows a titled web page in an in-app WebView, with a back button and a share button. onCreate
 * makes sure the app's main screen exists, injects the views, sets up the WebView and the share
 * listener, then loads the page from the launching intent. onNewIntent reloads from a later intent
 * through the same initWeb. The page comes either from a parcelable web info extra or from a push
 * notice held by the application, and only the first kind can be shared. Lifecycle callbacks
 * pause, resume and tear down the WebView, and back steps through page history before leaving.
 */
package com.td.kdmengtafang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.library.dh.BaseActivity;
import com.library.dh.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng_social_sdk_res_lib.ShareUtils;

public class WebViewActivity extends BaseActivity {
	@ViewInject(R.id.webview) private WebView mWebView;
	@ViewInject(R.id.img_loading) private ImageView mLoadingIv;
	@ViewInject(R.id.tv_title) private TextView mTitleTv;
	
	private Animation loadingAnim;
	/**
	 * Set by each initWeb call; it is null when the page came from a push notice, which leaves the
	 * share button with nothing to share.
	 */
	private WebInfoVo webInfo;
	
	/**
	 * One social service under a fixed descriptor: initShare registers the post listener on it,
	 * onDestroy unregisters it, and onActivityResult looks up SSO handlers on it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SocializeListeners.SnsPostListener mSnsListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入webview的可能性有2个,一个是app正在运行，直接进入webview;一个是用户直接点通知栏跳入webview;所以一切需要app运行环境的对象都需要检查一下app是否运行
		KDMTFApplication app = (KDMTFApplication) getApplication();
		app.restartIfMainNotExists(this);
		setContentView(R.layout.activity_webview);
		
		ViewUtils.inject(this);
		// init installs the WebView settings and client, and must run before initWeb starts
		// loading so that the first page load already goes through that client and its loading
		// indicator.
		init();
		initShare();
		initWeb(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses this instance for a new intent: initWeb replaces the title, the page and webInfo,
		// so a later share uses the new page's info.
		initWeb(intent);
	}
	
	private void initShare() {
		// 添加微信、微信朋友圈平台
		ShareUtils.getInstance().addWXPlatform(this);

		// 添加QQ、QQ空间平台
		ShareUtils.getInstance().addQQQZonePlatform(this);
		
		// 添加短信
		ShareUtils.getInstance().addSMS();
		
		//设置有多少分享按钮
		ShareUtils.getInstance().getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
		
		mSnsListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Any code other than success goes to StatusCode.showErrMsg, with the failure
				// string as fallback text.
				if (stCode == StatusCode.ST_CODE_SUCCESSED) {
					Toast.makeText(WebViewActivity.this, R.string.string_tip_share_success, Toast.LENGTH_SHORT).show();
				} else {
					StatusCode.showErrMsg(WebViewActivity.this, stCode, getString(R.string.string_tip_share_failure));
				}
			}
		};
		// Registered on mController, the same service whose SSO handlers onActivityResult
		// consults; onDestroy unregisters this same listener object.
		mController.registerListener(mSnsListener);
	}

	private void initWeb(Intent intent) {
		if (intent == null) return;
		String title = null,url = null;
		// The extra wins, and the push branch is tried only when the extra is absent. If neither
		// yields data, title and url stay null and are passed on as they are.
		webInfo = intent.getParcelableExtra("webinfo");
		if (webInfo != null) {
			title = webInfo.getTitle();
			url = webInfo.getLink();
		} else {
			if ("dianhun.action.app.push.new_message".equals(intent.getAction())) {
				// The notice is fetched from the application object, not from the intent extras.
				AppNoticePushInfo info = ((KDMTFApplication) getApplication()).popNoticePushInfo();
				if (info != null) {
					title = info.getPushTitel();
					url = info.getPushUrl();
				}
			}
		}
		mTitleTv.setText(title);
		mWebView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// 读取浮层动画资源
		loadingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_roating);
		
		((ImageView)findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_back);
		((ImageView)findViewById(R.id.btn_right)).setImageResource(R.drawable.btn_share);
		
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(false);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDefaultTextEncodingName("UTF-8");
		mWebView.setWebChromeClient(new WebChromeClient());
		// WebSettings.ZoomDensity.CLOSE等同于DisplayMetrics.DENSITY_LOW，WebSettings.ZoomDensity.MEDIUM等同于DisplayMetrics.DENSITY_MEDIUM，WebSettings.ZoomDensity.FAR等同于DisplayMetrics.DENSITY_HIGH
		setting.setDefaultZoom(getZoomDensity());
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with the error description rendered as HTML, so the
				// user sees that message in place of the failed page.
				mWebView.loadData(description, "text/html", "UTF-8");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true tells the
				// framework the load is handled, so navigation stays in the app and builds the
				// history that onBackPressed walks.
				view.loadUrl(url);
				return true;
			}
			
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// Shows the rotating loading image for the length of each page load;
				// onPageFinished stops the animation and hides the image again.
				mLoadingIv.setVisibility(View.VISIBLE);
				mLoadingIv.startAnimation(loadingAnim);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingIv.clearAnimation();
				mLoadingIv.setVisibility(View.GONE);
			}
		});
	}
	
	@OnClick({R.id.btn_left,R.id.btn_right})
	public void onTitleBarClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			// Uses the same exit animation as onBackPressed, so leaving by the title bar button
			// and by the system back key look alike.
			overridePendingTransition(
					android.R.anim.fade_in, 
					R.anim.translate_hide_lef_to_right);
			break;
		case R.id.btn_right:
			showShare();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup)mWebView.getParent()).removeView(mWebView);
		mWebView.clearCache(true);
		mWebView.destroy();
		
		// 注销监听器,防止内存泄漏
		mController.unregisterListener(mSnsListener);
	}

	@Override
	public void onBackPressed() {
		// Walks back through the history built by shouldOverrideUrlLoading; the activity closes
		// only once there is no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
			overridePendingTransition(
					android.R.anim.fade_in, 
					R.anim.translate_hide_lef_to_right);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to the SSO handler registered for this request code, so an
		// authorization started while sharing can complete; codes with no handler give null and
		// are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 获取缩放比例
	 * @return
	 */
	private WebSettings.ZoomDensity getZoomDensity() {
		DisplayMetrics dm = ScreenUtils.getInstanse().getDm(this);
		// Worked: densityDpi 120 (low) gives CLOSE, 160 gives MEDIUM, 240 gives FAR; any other
		// value, for example 320, keeps this MEDIUM default.
		WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = WebSettings.ZoomDensity.FAR;
			break;
		}
		return density;
	}
	
	/**
	 * 弹出分享操作窗口，操作
	 */
	private void showShare(){
		// Shares the title, content, link and image URL of webInfo; without webInfo the click does
		// nothing.
		if(webInfo != null){
			String title = webInfo.getTitle();
			String description = webInfo.getContent();
			String link = webInfo.getLink();
			String imageUrl = webInfo.getImageUrl();
			ShareUtils.getInstance().openShare(this, title, description, link, imageUrl);
		}
	}
}
