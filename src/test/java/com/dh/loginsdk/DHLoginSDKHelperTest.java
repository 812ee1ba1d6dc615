/*
 * Drives the login SDK singleton through its dialogs under Robolectric against the servers TestEnv
 * starts. Every listener appends what it is called with to got, and next() waits for the oldest
 * entry and removes it, so assertions read callbacks in arrival order. setUp must run before each
 * test: it starts the servers, builds a live activity and installs a config with app ID 7 and
 * tourist login off. Sign-in never types into the page; post() submits the form over HTTP, and the
 * 302 Location goes to the dialog's WebViewClient.
 */
package com.dh.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.loginsdk.Listening.BindListening;
import com.dh.loginsdk.Listening.GetDeviceInfoListening;
import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.Listening.LogoutListening;
import com.dh.loginsdk.entities.BindReturn;
import com.dh.loginsdk.entities.DeviceInfo;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.entities.RegType;
import com.dh.loginsdk.prefs.SdkPreferences;
import com.tjl.sdk.client.core.PasswordEncoder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.LoginStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DHLoginSDKHelperTest {

	private final DHLoginSDKHelper sdk = DHLoginSDKHelper.getInstance();
	/**
	 * Holds a LoginReturn or BindReturn on success, the Integer error number on failure, or
	 * "logout" from the logout listener.
	 */
	private final List<Object> got = new ArrayList<Object>();
	private final LoginListening listener = new LoginListening() {
		public void OnSuccess(LoginReturn t) { got.add(t); }
		public void OnFailure(int errorNo, String strMsg) { got.add(errorNo); }
		// Only COMMON_REG gets a code; registrationThroughPayManager expects it as
		// invitecode=INVITE in the register page URL.
		public String getRegAccountCode(RegType type) { return type == RegType.COMMON_REG ? "INVITE" : null; }
	};
	private Activity activity;

	@Before
	public void setUp() {
		TestEnv.startStandIns();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginSDKConfig config = new LoginSDKConfig();
		// App ID 7 matches the appId=7 that register() posts and the registration URL expected
		// later.
		config.setAppID(7);
		config.setShowTourist(false);
		sdk.setLoginConfig(config);
	}

	@After
	public void tearDown() {
		TestEnv.settle();
		// unreachableServiceShowsTipAndFails turns answering off; restoring it here lets the
		// following tests reach LoginStandIn again.
		LoginStandIn.setAnswering(true);
		activity.finish();
	}

	/** Posts a form to the stand-in's page and returns where it redirects. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 itself can be asserted and its Location returned
		// for the caller to feed to a web view client.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static String register() throws Exception {
		// A base-36 timestamp keeps each name fresh; for example, a nanoTime of 1295 gives "uzz".
		String name = "u" + Long.toString(System.nanoTime(), 36);
		// Creates the account directly on the register page; the returned redirect is not needed,
		// only the new account.
		post("http://passport.reghost.example/reg.html?invitecode=X&appId=7", "username=" + name + "&password=pw");
		return name;
	}

	private Object next() {
		assertTrue(TestEnv.waitFor(() -> !got.isEmpty()));
		return got.remove(0);
	}

	/** The dialog's web view once the stand-in's login page is loaded in it. */
	private static WebView loginPage() {
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.login_webview);
		assertTrue(TestEnv.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
		return web;
	}

	/** Signs in on the page and lets the web view follow the stand-in's redirect. */
	private LoginReturn signIn(String name) throws Exception {
		WebView web = loginPage();
		String location = post(shadowOf(web).getLastLoadedUrl(), "username=" + name + "&password=pw");
		// Passing the redirect to shouldOverrideUrlLoading is how the SDK sees the finished login;
		// next() then expects the resulting LoginReturn.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		return (LoginReturn) next();
	}

	@Test
	public void commonLoginThenNextOpenLoginUsesSavedToken() throws Exception {
		String name = register();
		sdk.OpenLogin(activity, listener);
		LoginReturn login = signIn(name);
		assertEquals(name, login.getUsername());
		assertEquals(name, LoginStandIn.usernameOf(login.getUid()));
		assertTrue(LoginStandIn.isIssued(login.getUid(), login.getToken()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		int shown = ShadowDialog.getShownDialogs().size();
		sdk.OpenLogin(activity, listener);
		LoginReturn again = (LoginReturn) next();
		assertEquals(LoginType.LoginType_Quick_History, again.getLoginType());
		assertEquals(login.getToken(), again.getToken());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void forgedOrExpiredSavedTokenFailsAndShowsTheDialog() throws Exception {
		sdk.OpenLogin(activity, listener);
		LoginReturn login = signIn(register());
		Dialog dialog = ShadowDialog.getLatestDialog();

		SdkPreferences.getInstance(activity).putString2("dh_token", "forged");
		sdk.OpenLogin(activity, listener);
		assertEquals(-2000, next());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.login_header_close_imv).performClick();
		SdkPreferences.getInstance(activity).putString2("dh_token", login.getToken());
		LoginStandIn.expireToken(login.getToken());
		sdk.OpenLogin(activity, listener);
		assertEquals(-2003, next());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void unreachableServiceShowsTipAndFails() {
		LoginStandIn.setAnswering(false);
		sdk.getLoginSDKConfig().setShowTourist(true);
		SdkPreferences prefs = SdkPreferences.getInstance(activity);
		prefs.putString2("dh_uid", "1");
		prefs.putString2("dh_username", "saved");
		prefs.putString2("dh_token", "saved");
		sdk.OpenLogin(activity, listener);
		assertEquals(-1004, next());
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the saved token could not be checked

		sdk.Logout(activity, null);
		sdk.OpenLogin(activity, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.login_common_btn).performClick();
		assertEquals(-1006, next());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_tip_tv).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.login_webview).getVisibility());
	}

	@Test
	public void touristLogin() {
		sdk.getLoginSDKConfig().setShowTourist(true);
		sdk.OpenLogin(activity, listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_tourist_btn).performClick();
		LoginReturn login = (LoginReturn) next();
		assertTrue(login.isTourist());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.login_quick_btn).getVisibility());
		assertNull(LoginStandIn.usernameOf(login.getUid()));
		assertTrue(sdk.isTourist(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quickLoginThroughAccountApp() throws Exception {
		PackageInfo tjl = new PackageInfo();
		tjl.packageName = "com.es.tjl";
		tjl.versionCode = 22;
		shadowOf(activity.getPackageManager()).installPackage(tjl);
		String name = register();

		sdk.OpenLogin(activity, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.login_quick_btn).performClick();
		assertEquals("market://details?id=com.es.tjl", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_tjl_btn).getVisibility());

		PasswordEncoder.addAccount(activity, name);
		dialog.findViewById(R.id.login_quick_btn).performClick();
		ListView list = dialog.findViewById(R.id.login_quick_listview);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) item.findViewById(R.id.item_quick_login_account_tv)).getText().toString());
		list.performItemClick(item, 0, 0);
		assertTrue(shadowOf(loginPage()).getLastLoadedUrl().endsWith("&username=" + name));
		assertEquals(name, signIn(name).getUsername());
	}

	@Test
	public void registrationThroughPayManager() throws Exception {
		sdk.OpenLogin(activity, listener);
		WebView web = loginPage();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://passport.reghost.example/reg.html");
		Dialog reg = ShadowDialog.getLatestDialog();
		WebView regWeb = reg.findViewById(R.id.webview);
		String url = shadowOf(regWeb).getLastLoadedUrl();
		assertTrue(url, url.endsWith("reg.html?invitecode=INVITE&appId=7"));

		String name = "r" + Long.toString(System.nanoTime(), 36);
		shadowOf(regWeb).getWebViewClient().shouldOverrideUrlLoading(regWeb, post(url, "username=" + name + "&password=pw"));
		LoginReturn login = (LoginReturn) next();
		assertEquals(name, login.getUsername());
		assertEquals(LoginType.LoginType_Reg, login.getLoginType());
		assertTrue(LoginStandIn.isIssued(login.getUid(), login.getToken()));
		assertFalse(reg.isShowing());
	}

	@Test
	public void logoutThenOpenLoginShowsDialog() throws Exception {
		sdk.OpenLogin(activity, listener);
		signIn(register());
		String device = sdk.getUniqueValue(activity);
		sdk.Logout(activity, new LogoutListening() {
			public void OnSuccess(Void v) { got.add("logout"); }
		});
		assertEquals("logout", next());
		sdk.OpenLogin(activity, listener);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(got.isEmpty());
		assertEquals(device, sdk.getUniqueValue(activity));
	}

	@Test
	public void deviceInfoAndTourist() {
		assertFalse(sdk.isTourist(activity));
		sdk.getDeviceinfo(activity, new GetDeviceInfoListening() {
			public void OnSuccess(DeviceInfo t) { got.add(t); }
		});
		DeviceInfo info = (DeviceInfo) next();
		assertEquals(sdk.getUniqueValue(activity), info.getDeviceUniqueCode());
		assertEquals("Android", info.getDeviceOSName());
	}

	@Test
	public void bindAccountBothWays() throws Exception {
		String name = register();
		sdk.getLoginSDKConfig().setShowTourist(true);
		sdk.OpenLogin(activity, listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_tourist_btn).performClick();
		String guestUid = ((LoginReturn) next()).getUid();

		BindListening bindListener = new BindListening() {
			public void OnSuccess(BindReturn t) { got.add(t); }
			public void OnFailure(int errorNo, String strMsg) { got.add(errorNo); }
		};
		sdk.OpenBindAccount(activity, bindListener);
		// The bind dialog's views can appear after the call returns, so the test waits for
		// bind_btn before looking them up.
		assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bind_btn) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText account = dialog.findViewById(R.id.account_edt);
		EditText password = dialog.findViewById(R.id.password_edt);
		View bind = dialog.findViewById(R.id.bind_btn);
		bind.performClick();
		assertEquals(activity.getString(R.string.dh_login_tip_bind_account_input_null_), ShadowToast.getTextOfLatestToast());
		account.setText("a-b");
		password.setText("wrong");
		bind.performClick();
		// The account a-b is refused by the character check; the password "wrong" is kept for the
		// next step.
		assertEquals(activity.getString(R.string.dh_login_tip_bind_account_input_zifu_), ShadowToast.getTextOfLatestToast());
		account.setText(name);
		bind.performClick();
		// A real account with a wrong password calls OnFailure with 0 and leaves the dialog open
		// for another try.
		assertEquals(0, next());
		assertTrue(dialog.isShowing());
		password.setText("pw");
		bind.performClick();
		BindReturn bound = (BindReturn) next();
		assertEquals(name, LoginStandIn.usernameOf(bound.getUid()));
		assertTrue(LoginStandIn.isIssued(bound.getUid(), bound.getToken()));
		assertFalse(guestUid.equals(bound.getUid()));
		assertFalse(sdk.isTourist(activity));

		sdk.OpenBindAccount(activity, bindListener);
		// A second bind, now with a bound account, fails with -6000.
		assertEquals(-6000, next());

		sdk.Logout(activity, null);
		sdk.OpenLogin(activity, listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_tourist_btn).performClick();
		// After logout, the tourist button loads the login page for the bound account and shows a
		// toast naming it.
		assertTrue(shadowOf(loginPage()).getLastLoadedUrl().endsWith("&username=" + name));
		assertEquals(activity.getString(R.string.dh_login_this_mobile_had_bind_accouont_, name), ShadowToast.getTextOfLatestToast());
	}
}
