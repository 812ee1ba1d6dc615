/*
 * Robolectric tests of WebViewActivity, opened either through MainActivity.onWebInfoClick or from
 * the notification a pushed notice produces. They check the title and loaded URL, the
 * WebViewClient callbacks that drive the loading indicator and error text, back navigation through
 * history, and the share dialog with and without an app that accepts the share. build keeps the
 * ActivityController in a field so tearDown can take the page through pause, stop and destroy.
 */
package com.td.kdmengtafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dh.pushsdk.entities.AppPushMessage;
import com.td.kdmengtafang.entity.WebInfoVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Set by build; stays null when a test builds no page, which tearDown checks.
     */
    private ActivityController<WebViewActivity> controller;

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the page the way MainActivity opens a clicked news item. */
    private WebViewActivity open(String title, String link) {
        WebInfoVo vo = new WebInfoVo();
        vo.setTitle(title);
        vo.setContent("About " + title);
        vo.setLink(link);
        // onWebInfoClick only starts the activity; the recorded intent is then built into a real
        // WebViewActivity.
        main.onWebInfoClick(vo);
        return build(shadowOf(main).getNextStartedActivity());
    }

    private WebViewActivity build(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the page has loaded its link before the test
        // reads it.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
        // onDestroy frees the WebView and unregisters the share listener.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void pageLoadsWithIndicatorErrorTextAndBackWalksHistory() {
        WebViewActivity page = open("News 1", "http://app.game.example/news/1");
        WebView wv = page.findViewById(R.id.webview);
        View loading = page.findViewById(R.id.img_loading);
        assertEquals("News 1", title(page));
        assertEquals("http://app.game.example/news/1", web(page).getLastLoadedUrl());

        WebViewClient client = web(page).getWebViewClient();
        // No real page loads under Robolectric, so the callbacks are called directly:
        // onPageStarted shows img_loading and onPageFinished hides it.
        client.onPageStarted(wv, "http://app.game.example/news/1", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(wv, "http://app.game.example/news/1");
        assertEquals(View.GONE, loading.getVisibility());
        client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "http://app.game.example/news/1");
        // The error description becomes the page's loaded data.
        assertEquals("Host not found", web(page).getLastLoadData().data);

        // Returning true means the activity loads the URL in the same WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://app.game.example/news/2"));
        assertEquals("http://app.game.example/news/2", web(page).getLastLoadedUrl());
        // Two history entries make one step back possible; the first back press uses it and keeps
        // the page, and the second finds no earlier entry, so the page finishes without another
        // goBack.
        web(page).pushEntryToHistory("http://app.game.example/news/1");
        web(page).pushEntryToHistory("http://app.game.example/news/2");
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareSendsToThePlatformAppOrTellsItIsMissing() {
        WebViewActivity page = open("News 2", "http://app.game.example/news/2");
        page.findViewById(R.id.btn_right).performClick();
        // Item 0 of the share dialog is the platform tried in both halves of this test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("The app for this platform is not installed", ShadowToast.getTextOfLatestToast());

        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.Share");
        // Registers an activity in that package that accepts ACTION_SEND with text/plain, so the
        // same share now resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try { f.addDataType("text/plain"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wx, f);
        page.findViewById(R.id.btn_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(app.getString(R.string.string_tip_share_success), ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The shared text is the content, a newline, then the link.
        assertEquals("About News 2\nhttp://app.game.example/news/2", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushedNoticeOpensItsPage() {
        AppPushMessage m = new AppPushMessage();
        m.setPushId(801);
        m.setAppPushType(1);
        m.setContextText("{\"title\":\"Notice 801\",\"content\":\"Read it\"}");
        m.setURL("http://app.game.example/notice/801");
        // The broadcast needs the app package plus that permission suffix to reach the app's push
        // receiver.
        app.sendBroadcast(new Intent("dianhun.action.app.push.message").putExtra("APP_DH_PUSH_MESSAGE", m),
                app.getPackageName() + ".dianhuan.permission.push.message.receive");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, hence the wait.
        assertTrue(TestEnv.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent opens the page; its title comes from the JSON in the
        // message text and its URL from the message URL.
        WebViewActivity page = build(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Notice 801", title(page));
        assertEquals("http://app.game.example/notice/801", web(page).getLastLoadedUrl());
    }
}
