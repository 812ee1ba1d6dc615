package com.td.kdmengtafang;

import static testsupport.TestEnv.post;
import static testsupport.TestEnv.hud;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.prefs.SdkPreferences;
import com.library.dh.db.DBCache;
import com.td.kdmengtafang.main.SignFragment;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiStandIn;
import stub.server.LoginStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private MainActivity main;

	/**
	 * Clicks a menu entry and returns the latest dialog. It asserts that this dialog is the app's
	 * login dialog, which holds btn_login_dianhun, and that it is showing.
	 */
	private Dialog menuLogin(int entry) {
		main.findViewById(entry).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.findViewById(R.id.btn_login_dianhun) != null && login.isShowing());
		return login;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Opens the SDK's page login (a reused SDK dialog opens on its main page). */
	private static WebView sdkPage() {
		// The SDK dialog shows the common button only on its main page. Clicking the button
		// switches to the page view, and when it is hidden the page view is already up.
		Dialog sdk = ShadowDialog.getLatestDialog();
		View common = sdk.findViewById(com.dh.loginsdk.R.id.login_common_btn);
		if (common.isShown()) common.performClick();
		return sdk.findViewById(com.dh.loginsdk.R.id.login_webview);
	}

	@After
	public void tearDown() {
		TestEnv.settle();
		LoginStandIn.setAnswering(true);
		main.finish();
	}

	/** Opens the app's login dialog from personal info and hands the page's bdLogin to its JavaScript bridge. */
	private String pageLogin(String uid, String username) {
		Dialog login = menuLogin(R.id.ll_personinfo);
		login.findViewById(R.id.btn_login_baidu).performClick();
		WebView page = login.findViewById(R.id.webview);
		// The prompt result's completion is ignored; the test checks only that onJsPrompt reports
		// the prompt as handled.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The uid and username are pasted into the JSON unescaped, so they must hold no double
		// quotes or backslashes.
		String call = "{\"method\":\"bdLogin\",\"types\":[\"string\",\"string\"],\"args\":[\"" + uid + "\",\"" + username + "\"]}";
		// The JSON goes in as the prompt message and "HostApp" as the default value. A true return
		// means the bridge took the call, after which the login dialog is expected to be closed.
		assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, "https://td.example/", call, "HostApp", result));
		assertFalse(login.isShowing());
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void sdkLoginQuickLoginAndPageLoginFromTheMenu() throws Exception {
		TestEnv.startStandIns();
		ApiStandIn.reset();
		DBCache.getInstanse().deleteCache();
		// A fresh name per run: "m" plus nanoTime in base 36, so registration never meets a user
		// from an earlier run.
		String name = "m" + Long.toString(System.nanoTime(), 36);
		post("http://passport.reghost.example/reg.html?invitecode=X&appId=7", "username=" + name + "&password=pw");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logging the SDK out first means nothing is saved, so the name field starts with the
		// offline string.
		DHLoginSDKHelper.getInstance().Logout(main, null);
		assertEquals(main.getString(R.string.string_offline), text(R.id.tv_name));

		// personal info: the app's dialog, the SDK's login page, checkToken, then the screen
		menuLogin(R.id.ll_personinfo).findViewById(R.id.btn_login_dianhun).performClick();
		WebView web = sdkPage();
		assertTrue(TestEnv.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
		// Posts the credentials to the page's URL as the form would. The response gives the next
		// location, which is fed to shouldOverrideUrlLoading as if the page had navigated there.
		String location = post(shadowOf(web).getLastLoadedUrl(), "username=" + name + "&password=pw");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		assertTrue(TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals(PersonInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		JSONObject user = DBCache.getInstanse().getJsonObjectCache("cache_key_userinfo");
		assertEquals(name, user.getString("username"));
		assertEquals(name, text(R.id.tv_name));

		// sign: the SDK signs in again with its saved token; name and signature shown, sign opened
		post("https://app.game.example/KDMTF/updateUser.json", "userid=" + user.getString("uid") + "&signature=hello");
		DBCache.getInstanse().deleteCache();
		menuLogin(R.id.ll_sign).findViewById(R.id.btn_login_dianhun).performClick();
		assertTrue(TestEnv.waitFor(() -> DBCache.getInstanse().getCache("cache_key_userinfo") != null));
		assertEquals("hello", text(R.id.tv_signature));
		SignFragment sign = (SignFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// The sign fragment counts as filled once its area text starts with "[".
		assertTrue(TestEnv.waitFor(() -> ((TextView) sign.getView().findViewById(R.id.tv_area)).getText().toString().startsWith("[")));
		assertEquals(main.getString(R.string.string_title_sign), text(R.id.tv_title));

		// the page's bdLogin for a uid never signed in on the page: rejected, the SDK logged out
		DBCache.getInstanse().deleteCache();
		// The scheme is changed to http before the page URL is reused for the post further down.
		String pageUrl = pageLogin(user.getString("uid"), name).replace("https:", "http:");
		// A rejected bdLogin empties the SDK's dh_token and logs the user out. checkToken was
		// still called with the uid.
		assertTrue(TestEnv.waitFor(() -> SdkPreferences.getInstance(main).getString2("dh_token").isEmpty()));
		assertEquals("Your login has expired, please log in again", hud());
		assertEquals(user.getString("uid"), ApiStandIn.lastParams("checkToken.json").get("userid"));
		assertNull(DBCache.getInstanse().getCache("cache_key_userinfo"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// signed in on the page (its script calls bdLogin): no token, the stand-in knows the page's uid
		String script = post(pageUrl, "username=p" + name);
		// Pulls the first quoted argument of bdLogin(...) out of the script. For example,
		// bdLogin("42","pm") gives 42; the (?s) flag lets .* run across lines.
		pageLogin(script.replaceAll("(?s).*bdLogin\\(\"([^\"]*)\".*", "$1"), "p" + name);
		assertTrue(TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals(PersonInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("p" + name, DBCache.getInstanse().getJsonObjectCache("cache_key_userinfo").getString("username"));
		assertEquals("p" + name, text(R.id.tv_name));

		// the sign-in service down: the SDK's failure number is shown
		DBCache.getInstanse().deleteCache();
		LoginStandIn.setAnswering(false);
		menuLogin(R.id.ll_personinfo).findViewById(R.id.btn_login_dianhun).performClick();
		sdkPage();
		assertTrue(TestEnv.waitFor(() -> main.getString(R.string.string_tip_login_failure, "-1006").equals(hud())));
	}
}
