/*
 * Shows a login dialog with three pages: a main chooser, a web login page and a quick-login
 * account list. It reports every outcome to the caller's LoginListening. Web callback URLs and
 * stored-account logins reach LoginCallback, which saves the credentials and verifies the token
 * through CheckTokenCallback. Tourist login posts success directly, and autoLogin checks saved
 * credentials the same way. All results go as MSG_SUCCESS or MSG_FAILURE messages to UiHandler on
 * the main looper, which notifies the listener and closes the dialog on success. pageState and
 * webView are shared with LoginDialogKeyListener, which drives back-key navigation between pages.
 */
package com.dh.loginsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.Listening.CheckTokenListening;
import com.dh.loginsdk.Listening.GetTokenListening;
import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.R;
import com.dh.loginsdk.entities.CheckTokenReturn;
import com.dh.loginsdk.entities.GetTokenReturn;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.entities.RegType;
import com.dh.loginsdk.exception.DHException;
import com.dh.loginsdk.pay.PayManager;
import com.dh.loginsdk.prefs.SdkPreferences;
import com.dh.loginsdk.util.ToastUtils;
import com.dh.loginsdk.util.UrlUtils;
import com.dh.loginsdk.api.LoginApi;
import com.dh.loginsdk.webdialog.RequestParams2;
import com.dh.loginsdk.webdialog.UrlInterceptor;
import com.dh.logsdk.log.Log;
import com.tjl.sdk.client.core.PasswordEncoder;
import com.tjl.sdk.client.core.VersionUtils;
import com.tjl.sdk.client.error.TjlException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LoginDialog2 extends Dialog {
	/**
	 * Page currently shown; package-private so LoginDialogKeyListener can read it. Only the
	 * initializer and showPage assign it.
	 */
	PageState pageState = PageState.Login_Main_state;
	/**
	 * Package-private so LoginDialogKeyListener can step back through web history on the common
	 * page.
	 */
	WebView webView;
	private ProgressBar progressBar;
	private TextView tipTv;
	private Activity activity;
	private View mainLayout;
	private View commonLayout;
	private View quickLayout;
	private Button commonBtn;
	private Button quickBtn;
	private Button touristBtn;
	private Button tjlBtn;
	private ImageView closeImv;
	private ImageView backImv;
	private LoginListening listener;
	/**
	 * Bound to the main looper, so results posted from network callbacks reach the listener on the
	 * UI thread.
	 */
	private Handler uiHandler = new UiHandler();
	/**
	 * Created only on the API 22+ path in initViews and null otherwise; each use below checks for
	 * null first.
	 */
	private PasswordEncoder tjlManager;
	private ListView listView;
	/**
	 * The same list instance is held by AccountAdapter and read by ItemClickListener, so the quick
	 * button refreshes it in place rather than replacing it.
	 */
	private List<String> accounts = new ArrayList<String>();
	private AccountAdapter accountAdapter;
	/**
	 * Receives login results parsed from the web callback URL, and is also handed to the
	 * registration dialog.
	 */
	private LoginCallback loginCallback = new LoginCallback();
	private UrlInterceptor urlInterceptor = new LoginUrlInterceptor();

	/**
	 * For MSG_FAILURE, arg1 carries the error code and obj carries the message text; for
	 * MSG_SUCCESS, obj carries the LoginReturn.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	
	/**
	 * The layout must be set before initViews looks up views. showPage(pageState) runs last and
	 * re-applies whatever page initViews left, so a direct switch to the common page survives.
	 */
	private LoginDialog2(Activity activity, LoginListening listener, boolean hasButton) {
		super(activity, R.style.dh_login_CustomDialogAnim);
		this.activity = activity;
		this.listener = listener;
		setCanceledOnTouchOutside(false);
		setLayout(R.layout.dh_login_login_mian);
		initViews();
		bindKeyListener();
		showPage(pageState);
	}
	
	public static LoginDialog2 create(Activity activity,
			LoginListening listener) {
		return new LoginDialog2(activity, listener, false);
	}

	/**
	 * Replaces the activity and listener used for results and preferences, but the dialog window
	 * keeps the context passed to the constructor.
	 */
	public final void bindActivity(Activity activity,LoginListening listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	private void setLayout(int layoutResID) {
		View view = LayoutInflater.from(activity).inflate(layoutResID, null);
		setContentView(view);
		getWindow().setGravity(Gravity.CENTER);
	}
	
	/**
	 * init pager view
	 */
	private void initViews() {
		mainLayout = findViewById(R.id.id_dialog_login_main);
		commonLayout = findViewById(R.id.id_dialog_login_common);
		quickLayout = findViewById(R.id.id_dialog_login_quick);
		backImv = (ImageView) findViewById(R.id.login_header_back_imv);
		closeImv = (ImageView) findViewById(R.id.login_header_close_imv);
		
		backImv.setOnClickListener(new ClickListener());
		closeImv.setOnClickListener(new ClickListener());
		commonBtn = (Button) findViewById(R.id.login_common_btn);
		quickBtn = (Button) findViewById(R.id.login_quick_btn);
		touristBtn = (Button) findViewById(R.id.login_tourist_btn);
		commonBtn.setOnClickListener(new ClickListener());
		quickBtn.setOnClickListener(new ClickListener());
		touristBtn.setOnClickListener(new ClickListener());
		
		webView = (WebView) findViewById(R.id.login_webview);
		progressBar = (ProgressBar) findViewById(R.id.login_pb_loading);
		tipTv = (TextView) findViewById(R.id.login_tip_tv);
		initWebView(webView);
		webView.setWebViewClient(new WebClient());
		
		// Quick login is offered only from API level 22. Below that, quickBtn is hidden and
		// listView, accountAdapter and tjlBtn stay null.
		if (VersionUtils.getApiLevel(activity) >= 22) {
			listView = (ListView) findViewById(R.id.login_quick_listview);
			accountAdapter = new AccountAdapter(accounts);
			listView.setAdapter(accountAdapter);
			listView.setOnItemClickListener(new ItemClickListener());
			quickBtn.setVisibility(View.VISIBLE);
			tjlBtn = (Button) findViewById(R.id.login_tjl_btn);
			tjlBtn.setOnClickListener(new ClickListener());
			tjlBtn.setVisibility(View.GONE);
			tjlManager = PasswordEncoder.getInstance(activity);
		}else{
			quickBtn.setVisibility(View.GONE);
		}
		if (DHLoginSDKHelper.getInstance().getLoginSDKConfig().isShowTourist()) {
			touristBtn.setVisibility(View.VISIBLE);
		}else {
			touristBtn.setVisibility(View.GONE);
		}
		
		// With neither quick nor tourist login shown, only common login remains, so the dialog
		// goes straight to it; this also starts the token request.
		if (quickBtn.getVisibility() == View.GONE && touristBtn.getVisibility()== View.GONE) {
			showCommonLogin(null);
		}
	}
	
	/**
	 * Each time the dialog goes from hidden to shown, it starts again on the main page.
	 */
	public final void showDialog(){
		if (!isShowing()) {
			showPage(PageState.Login_Main_state);
			show();
		}
	}
	
	/**
	 * Releases tjlManager even when the dialog was not showing; success, the close button and an
	 * intercepted URL all end here.
	 */
	public final void closeDialog(){
		if (isShowing()) {
			dismiss();
		}
		if (tjlManager != null) {
			tjlManager.release(activity);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private static void initWebView(WebView webView) {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// disable zooming
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
	}
	
	/**
	 * The common page also undoes showTipView by hiding the tip and showing the web view again.
	 * tjlBtn is only assigned on the API 22+ path, the same path that makes the quick page
	 * reachable.
	 */
	void showPage(PageState state) {
		this.pageState = state;
		if (pageState == PageState.Login_Main_state) {
			mainLayout.setVisibility(View.VISIBLE);
			commonLayout.setVisibility(View.GONE);
			quickLayout.setVisibility(View.GONE);
			backImv.setVisibility(View.GONE);
		} else if (pageState == PageState.Login_Common_state) {
			mainLayout.setVisibility(View.GONE);
			commonLayout.setVisibility(View.VISIBLE);
			quickLayout.setVisibility(View.GONE);
			backImv.setVisibility(View.VISIBLE);
			tipTv.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else if (pageState == PageState.Login_Quick_state) {
			mainLayout.setVisibility(View.GONE);
			commonLayout.setVisibility(View.GONE);
			quickLayout.setVisibility(View.VISIBLE);
			backImv.setVisibility(View.VISIBLE);
			tjlBtn.setVisibility(View.GONE);
		}
	}
	
	private void bindKeyListener(){
		setOnKeyListener(new LoginDialogKeyListener(this));
	}
	
	/**
	 * GetTokenCallback catches this exception and switches to the tip view.
	 */
	public final void loadUrl(String mWebUrl) throws Exception {
		if (webView != null) {
			webView.loadUrl(mWebUrl);
		} else {
			throw new Exception("webView is null");
		}
	}
	
	@SuppressWarnings("unused")
	private void addJsInterface(Object interfaceObject, String interfaceName) {
		if (webView != null) {
			webView.addJavascriptInterface(interfaceObject, interfaceName);
		}
	}
	
	/**
	 * Called when leaving the common page, so a later back key cannot walk into pages from an
	 * earlier visit.
	 */
	void clearWebHistory(){
		if (webView != null) {
			webView.clearHistory();
		} else {
			Log.d("tryClearHistory", "webView is null");
		}
	}
	
	private void showTipView(){
		tipTv.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing when tjlManager is null. A failed configuration check posts -1001, and a
	 * TjlException from loginByAccount posts -1003; otherwise the result arrives at a
	 * LoginCallback.
	 */
	private void loginWithAccount(String account){
		if (tjlManager != null) {
			if (TextUtils.isEmpty(String.valueOf(DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppID())) || TextUtils.isEmpty("YOUR_APP_KEY")) {
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1001, 0, "appid and appkey are not  setting");
				uiHandler.sendMessage(msg);
				return;
			}

			try {
				tjlManager.loginByAccount(account, new LoginCallback());
			} catch (TjlException e) {
				e.printStackTrace();
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1003, 0, e.getMessage());
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Returns false at once when the saved token, uid or username is empty. Otherwise it returns
	 * true before the check finishes: the result comes through CheckTokenCallback, which reopens
	 * this dialog if verification fails.
	 */
	public final boolean autoLogin(){
		boolean autoLogin = true;
		String token = SdkPreferences.getInstance(activity).getString2("dh_token");
		String uid = SdkPreferences.getInstance(activity).getString2("dh_uid");
		String username = SdkPreferences.getInstance(activity).getString2("dh_username");
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username) || TextUtils.isEmpty(uid)) {
			autoLogin = false;
		}else {
			LoginReturn entity = new LoginReturn();
			entity.setLoginType(LoginType.LoginType_Quick_History);
			// The tourist flag is restored from preferences, so a saved tourist session is
			// reported as such.
			entity.setTourist(SdkPreferences.getInstance(activity).getBoolean2("dh_tourist"));
			entity.setToken(token);
			entity.setUid(uid);
			entity.setUsername(username);
			LoginApi.checkToken(new CheckTokenCallback(entity, true), entity.getUid(), entity.getUsername(), entity.getToken());
		}
		return autoLogin;
	}
	
	/**
	 * Switches to the web page first, then requests a login token. The username comes from the
	 * argument or, when that is null, from preferences; GetTokenCallback adds it to the login URL.
	 */
	private void showCommonLogin(String mUserName){
		showPage(PageState.Login_Common_state);
		String userName = mUserName;
		if (userName == null && activity != null) {
			userName = SdkPreferences.getInstance(activity).getString2("dh_username");
		}
		LoginApi.getToken(new GetTokenCallback(userName));
	}
	
	public final boolean isActivityAlive(){
		return activity != null && !activity.isFinishing();
	}
	
	/**
	 * Turns the server's check result into a message. Result 1 posts success; results 0, -1, -2,
	 * -3 and -4 post failure codes -2000, -2001, -2002, -2003 and -2004. For example, result -3
	 * becomes code -2003. Any other result posts nothing.
	 */
	final class CheckTokenCallback extends CheckTokenListening {
		private LoginReturn loginReturn;
		private boolean fromHistory = false;
		public CheckTokenCallback(LoginReturn loginReturn) {
			super();
			this.loginReturn = loginReturn;
		}

		/**
		 * Used by autoLogin. It marks the check as coming from stored credentials, so that a
		 * failure shows the dialog.
		 */
		public CheckTokenCallback(LoginReturn loginReturn, boolean fromHistory) {
			super();
			this.loginReturn = loginReturn;
			this.fromHistory = true;
		}

		@Override
		public void OnSuccess(CheckTokenReturn entity) {
			super.OnSuccess(entity);
			if (entity.getResult() == 1) {
				Message msg = uiHandler.obtainMessage(MSG_SUCCESS, loginReturn);
				uiHandler.sendMessage(msg);
				if (activity != null && loginReturn != null) {
					// Runs after the success message is posted; records the channel source with
					// the verified uid and username.
					LoginApi.setChannelSource(activity, loginReturn.getUid(), loginReturn.getUsername());
				}
			} else if (entity.getResult() == 0) {
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-2000, 0, "errNo -->> 0    strMsg-->> Validation failed ");
				uiHandler.sendMessage(msg);
			} else if (entity.getResult() == -1) {
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-2001, 0, "errNo -->> -1    strMsg-->> Encryption sign error ");
				uiHandler.sendMessage(msg);
			} else if (entity.getResult() == -2) {
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-2002, 0, "errNo -->> -2    strMsg-->> login server  maintenance ");
				uiHandler.sendMessage(msg);
			} else if (entity.getResult() == -3) {
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-2003, 0, "errNo -->> -3    strMsg-->> token time out ");
				uiHandler.sendMessage(msg);
			} else if (entity.getResult() == -4) {
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-2004, 0, "errNo -->> -4    strMsg-->> Already in use");
				uiHandler.sendMessage(msg);
			}
			
			// Only for autoLogin: any result other than 1 opens the dialog so the user can log in
			// by hand, including results that posted no message.
			if (fromHistory && entity.getResult() != 1) {
				showDialog();
			}
		}

		@Override
		public void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			// Transport failures of the check are reported as -1004, with the original error
			// number and text in the message.
			Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1004, 0,"errNo -->> " + errorNo + "    strMsg-->> " + strMsg);
			uiHandler.sendMessage(msg);
			
			if (fromHistory) {
				showDialog();
			}
		}
	}

	/**
	 * Both URL hooks consult the interceptor, because a page started by loadUrl does not pass
	 * through shouldOverrideUrlLoading.
	 */
	final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return false;
			}

			if (urlInterceptor != null) {
				if (urlInterceptor.intercept(url)) {
					// An intercepted URL ends the web flow, so the dialog closes instead of
					// navigating.
					closeDialog();
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (url != null && urlInterceptor != null) {
				if (urlInterceptor.intercept(url)) {
					// Stops the load before closing, so the intercepted address is never rendered.
					view.stopLoading();
					closeDialog();
					return;
				}
			}

			super.onPageStarted(view, url, favicon);
			// The progress bar is shown while a page loads and is hidden again in onPageFinished.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles a completed account login. It saves the session, uploads the device log, then either
	 * re-opens web login or verifies the token.
	 */
	final class LoginCallback extends LoginListening {
		
		@Override
		public void OnSuccess(LoginReturn entity) {
			super.OnSuccess(entity);
			// Credentials are written before the token check, so they stay saved even if
			// verification later fails; autoLogin reads these keys.
			SdkPreferences.getInstance(activity).putBoolean2("dh_tourist", false);
			SdkPreferences.getInstance(activity).putString2("dh_token", entity.getToken());
			SdkPreferences.getInstance(activity).putString2("dh_uid", entity.getUid());
			SdkPreferences.getInstance(activity).putString2("dh_username", entity.getUsername());
			SdkPreferences.getInstance(activity).putLong2("dh_createtime", entity.getTime());
			
			//upload log
			if (activity != null) {
				LoginApi.uploadMobileLog(activity, entity.getUid());
			}
			
			// With no token there is nothing to verify, so the user is sent to web login with the
			// username prefilled.
			if (TextUtils.isEmpty(entity.getToken())) {
				showCommonLogin(entity.getUsername());
			} else {
				LoginApi.checkToken(new CheckTokenCallback(entity), entity.getUid(), entity.getUsername(), entity.getToken());
			}
			
		}

		@Override
		public void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			Log.e("errorNo:" + errorNo + "   strMsg-->> " + strMsg);
			// Login failures reach the listener as -1005; the dialog stays open.
			Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1005, 0,"errNo -->> " + errorNo + "    strMsg-->> " + strMsg);
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Holds a reference to the dialog's accounts list rather than a copy, so notifyDataSetChanged
	 * shows in-place updates.
	 */
	class AccountAdapter extends BaseAdapter {
		private List<String> accounts;

		public AccountAdapter(List<String> accounts) {
			this.accounts = accounts;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and tags a new row only when no recycled view is given; recycled rows reuse
			// the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.dh_login_item_quick_login, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_quick_login_account_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final String account = accounts.get(position);
			viewHolder.textView.setText(account);
			return convertView;
		}
	}

	static final class ViewHolder {
		TextView textView;
	}

	/**
	 * Builds the web login address from the token response and loads it into the web view.
	 */
	final class GetTokenCallback extends GetTokenListening {
		private String username;
		private GetTokenCallback() {
			super();
		}

		public GetTokenCallback(String username) {
			super();
			this.username = username;
		}
		
		@Override
		public void OnSuccess(GetTokenReturn entity) {
			super.OnSuccess(entity);
			
			if (entity.getResultCode() == 1) {
				// For example, login URL L, token abc and username "a b" give
				// L?token=abc&username=a%20b.
				String newUrl = entity.getLoginUrl() + "?token=" + entity.getToken();
				if (!TextUtils.isEmpty(username)) {
					newUrl += "&username=" + Uri.encode(username);
				} else {
					// When no username was passed, falls back to the saved one; with neither, the
					// URL carries only the token.
					username = SdkPreferences.getInstance(activity).getString2("dh_username");
					if (!TextUtils.isEmpty(username)) {
						newUrl += "&username=" + Uri.encode(username);
					}
				}
				try {
					loadUrl(newUrl);
				} catch (Exception e) {
					e.printStackTrace();
					// A load failure hides the web view and shows the tip text instead.
					showTipView();
					Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1006, 0,"something exception -->> " + e.getMessage());
					uiHandler.sendMessage(msg);
				}
			} else {
				Log.e("something error ");
				showTipView();
				// An unexpected result code, a load exception and a request failure all report
				// -1006.
				Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1006, 0,"something error");
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			showTipView();
			Log.e("err num : " + errorNo + " err msg : " + strMsg);
			Message msg = uiHandler.obtainMessage(MSG_FAILURE,-1006, 0,"errNo -->> " + errorNo + "    strMsg-->> " + strMsg);
			uiHandler.sendMessage(msg);
		}
	}
	
	enum PageState {
		Login_Main_state, Login_Common_state, Login_Quick_state;
	}

	/**
	 * One instance is attached to each button, and the handler dispatches on the clicked view's
	 * id.
	 */
	final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Going back to the main page also clears web history, so the next visit to the common
			// page starts fresh.
			if (id == R.id.login_header_back_imv) {//back click
				showPage(PageState.Login_Main_state);
				clearWebHistory();
			} else if (id == R.id.login_header_close_imv) {//close click
				closeDialog();
			} else if (id == R.id.login_common_btn) {
				showCommonLogin(null);
			} else if (id == R.id.login_quick_btn) {//quick login click
				// On devices without tjlManager, the quick button does nothing.
				if (tjlManager != null) {
					try {
						List<String> accounts = tjlManager.getAccounts();
						// A null account list keeps the current page, shows tjlBtn and opens the
						// external app named by the package string.
						if (accounts != null && accountAdapter != null) {
							LoginDialog2.this.accounts.clear();
							LoginDialog2.this.accounts.addAll(accounts);
							accountAdapter.notifyDataSetChanged();
							tjlBtn.setVisibility(View.GONE);
							showPage(PageState.Login_Quick_state);
						} else {
							tjlBtn.setVisibility(View.VISIBLE);
							ToastUtils.openApp(activity, "com.es.tjl");
						}
					} catch (TjlException e) {
						e.printStackTrace();
						tjlBtn.setVisibility(View.VISIBLE);
						showPage(PageState.Login_Quick_state);
						Log.e(e.getMessage());
						ToastUtils.showToast(activity, "get accounts error");
					}
				}
			} else if (id == R.id.login_tourist_btn) {//tourist login click
				// Tourist login bypasses the web page; TouristLoginListener handles the outcome.
				LoginApi.login(activity, new TouristLoginListener());
			} else if (id == R.id.login_tjl_btn) {
				ToastUtils.openApp(activity, "com.es.tjl");
			}
		}

	}
	
	/**
	 * position indexes the shared accounts list that backs the adapter.
	 */
	final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String account = accounts.get(position);
			loginWithAccount(account);
		}

	}
	
	/**
	 * An empty username means the device has no bound account. Tourist state and uid are saved,
	 * and success is posted without a token check; the log and channel source use "0" in place of
	 * a uid. A non-empty username means the device is already bound, so the user is told and sent
	 * to web login with that name.
	 */
	final class TouristLoginListener extends LoginListening {
		
		@Override
		public void OnSuccess(LoginReturn entity) {
			super.OnSuccess(entity);
			String username = entity.getUsername();
			
			if (TextUtils.isEmpty(username)) {
				SdkPreferences.getInstance(activity).putBoolean2("dh_tourist", true);
				SdkPreferences.getInstance(activity).putString2("dh_uid", entity.getUid());
				Message msg = uiHandler.obtainMessage(MSG_SUCCESS, entity);
				uiHandler.sendMessage(msg);
				if (activity != null) {
					LoginApi.uploadMobileLog(activity, "0");
					LoginApi.setChannelSource(activity, "0", entity.getUid());
				}
			} else {
				Log.v("bind name:" + username);
				//Bind
				String bindFormat = activity.getString(R.string.dh_login_this_mobile_had_bind_accouont_);
				String bindJoinString = String.format(bindFormat, username);
				ToastUtils.showToast(activity, bindJoinString);
				showCommonLogin(username);
			}
		}

		@Override
		public void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			// Tourist login failures reach the listener as -3000.
			Message msg = uiHandler.obtainMessage(MSG_FAILURE,-3000, 0,"errNo -->> " + errorNo + "    strMsg-->>  " + strMsg);
			uiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Receives every result posted by the callbacks and is the single place that calls the
	 * listener.
	 */
	class UiHandler extends Handler {
		/**
         * Create a new UiHandler on the main looper
         */
		public UiHandler() {
			super(Looper.getMainLooper());
		}
		
		@SuppressLint("HandlerLeak") 
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == MSG_SUCCESS) {
					// Success notifies the listener and then closes the dialog; failure only
					// notifies, leaving the dialog open for another attempt.
					LoginReturn loginReturn = (LoginReturn) msg.obj;
					if (listener != null) {
						listener.OnSuccess(loginReturn);
					}
					closeDialog();
				} else if (msg.what == MSG_FAILURE) {
					int errCode = msg.arg1;
					// Failure messages must carry non-null text. Any exception from this cast or
					// from the listener is caught and logged rather than thrown on the main
					// thread.
					String errStrMsg = msg.obj.toString();
					if (listener != null) {
						listener.OnFailure(errCode, errStrMsg);
					}
				}
			} catch (final Exception e) {
				Log.e("ui handler err -->> " + e.getMessage());
			}
		}
	}
	
	/**
	 * Returning true makes WebClient close this dialog. The login callback address with
	 * mod=callbackLogin is parsed into a LoginReturn and handed to loginCallback. The registration
	 * address opens a separate dialog instead.
	 */
	final class LoginUrlInterceptor implements UrlInterceptor {
		@Override
		public final boolean intercept(String url) {
			// Compares only the base address, so query parameters do not affect the match.
			String trimUrl = UrlUtils.getBaseUrl(url);
			if ("http://login.sdkhost.example/oauth/loginSDK.aspx".equals(trimUrl)) {
				Map<String, String> valuesMap = UrlUtils.getUrlParams(url);
				if ("callbackLogin".equals(valuesMap.get("mod"))) {
					if (loginCallback != null) {
						try {
							LoginReturn loginReturn = PayManager.mapToEntity(valuesMap, LoginReturn.class);
							loginReturn.setLoginType(LoginType.LoginType_Common);
							loginReturn.setTourist(false);
							loginCallback.OnSuccess(loginReturn);
						} catch (DHException e) {
							// A callback whose parameters cannot be mapped into LoginReturn is
							// reported as failure -1000.
							loginCallback.OnFailure(-1000, e.toString());
						}
					}
					// Other mod values on the login address fall through to false, and the page
					// loads normally.
					return true;
				}
			} else if ("http://passport.reghost.example/reg.html".equals(trimUrl)) {
				PayManager regHelper = PayManager.create(activity, loginCallback);
				regHelper.setDialogStyle(R.string.dh_login_reg_dh_account_);
				if (listener != null) {
					// The registration dialog is loaded only when the listener supplies an invite
					// code and the configured app ID is positive; otherwise the reason is logged.
					// Either way, true is still returned.
					String regAccountCode = listener.getRegAccountCode(RegType.COMMON_REG);
					if (TextUtils.isEmpty(regAccountCode)) {
						Log.v("not set common reg account code ");
					} else {
						int appId = DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppID();
						if (appId > 0) {
							RequestParams2 params = new RequestParams2();
							params.put("invitecode", regAccountCode);
							params.put("appId", String.valueOf(appId));
							
							String regUrl = "http://passport.reghost.example/reg.html" + "?" + params.encode();
							regHelper.loadUrl(regUrl);
						} else {
							Log.v("not set appid ");
						}
					}
					
				} else {
					Log.v("not set callback LoginListening");
				}
				return true;
			}
			
			return false;
		}

	}
}
