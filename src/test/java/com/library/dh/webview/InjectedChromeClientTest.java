/*
 * Checks that InjectedChromeClient, given the name HostApp and a scope class, loads a javascript:
 * URL defining window.HostApp.login once page progress is high enough. It then answers prompts
 * whose JSON names a method, argument types and arguments by calling the matching static method,
 * with the WebView first, and returns JSON holding the result. A "number" type selects the int
 * overload and "string" the String one. No match answers with code 500, and a prompt that is not
 * such JSON returns false.
 */
package com.library.dh.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectedChromeClientTest {

	/**
	 * Static because the scope's methods are static; the int overload records the WebView it
	 * received, so the test can check it is the view passed to onJsPrompt.
	 */
	static final List<Object> calls = new ArrayList<Object>();

	// private like the app's scope, with an overload told apart by the argument's type
	private static class Scope extends HostJsScope {
		public static String login(WebView view, int uid, String name) {
			calls.add(view);
			return "int " + uid + " " + name;
		}

		public static String login(WebView view, String uid, String name) {
			return "string " + uid + " " + name;
		}
	}

	private static String prompt(InjectedChromeClient client, WebView view, String message) {
		// A one-element array lets the anonymous receiver hand the prompt's answer out.
		final String[] answer = { null };
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				answer[0] = ((JsPromptResult) r).getStringResult();
			}
		});
		assertTrue(client.onJsPrompt(view, "https://page", message, "HostApp", result));
		return answer[0];
	}

	@Test
	public void pageCallRunsTheStaticMethodAndAnswersThePrompt() throws Exception {
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		InjectedChromeClient client = new InjectedChromeClient("HostApp", Scope.class);

		// injected once the page has loaded far enough
		client.onProgressChanged(view, 10);
		// At progress 10 nothing has been injected yet; at 30 it has.
		assertTrue(shadowOf(view).getLastLoadedUrl() == null);
		client.onProgressChanged(view, 30);
		String js = shadowOf(view).getLastLoadedUrl();
		assertTrue(js.startsWith("javascript:") && js.contains("window.HostApp.login=function"));

		String answer = prompt(client, view, "{\"method\":\"login\",\"types\":[\"number\",\"string\"],\"args\":[42,\"ann\"]}");
		assertEquals("int 42 ann", new JSONObject(answer).getString("result"));
		assertSame(view, calls.get(0));
		answer = prompt(client, view, "{\"method\":\"login\",\"types\":[\"string\",\"string\"],\"args\":[\"42\",\"ann\"]}");
		assertEquals("string 42 ann", new JSONObject(answer).getString("result"));

		// no such method: an error answer; a prompt of the page itself is left alone
		answer = prompt(client, view, "{\"method\":\"login\",\"types\":[\"number\"],\"args\":[1]}");
		assertEquals(500, new JSONObject(answer).getInt("code"));
		assertFalse(client.onJsPrompt(view, "https://page", "Your name?", "", new JsPromptResult(null)));
	}
}
