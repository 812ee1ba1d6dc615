package com.td.kdmengtafang;

import static com.td.kdmengtafang.SignTest.cacheUser;
import static testsupport.TestEnv.hud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.pushsdk.net.tcp.server.TCPServer;
import com.library.dh.db.DBCache;
import com.td.kdmengtafang.entity.WebInfoVo;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View content;

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        ApiStandIn.reset();
        DBCache.getInstanse().deleteCache();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
        ApiStandIn.reset(); // not failing, no newer version
    }

    /** Opens the settings from the menu, as a user does. */
    private void openSettings() {
        // Each call builds a new main screen, and the settings count as shown once tv_version can
        // be found.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_primary).findViewById(R.id.ll_set).performClick();
        assertTrue(TestEnv.waitFor(() -> main.findViewById(R.id.tv_version) != null));
        content = main.findViewById(R.id.content);
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The waitFor result is ignored here, since its condition is always true. The next started
        // activity is then read, or null when none was started.
        TestEnv.waitFor(() -> true);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pushToggleDrivesServiceRingAndShake() {
        openSettings();
        SharedPreferences sdk = app.getSharedPreferences("dh_push_sdk", Context.MODE_PRIVATE);
        assertEquals("1.0", ((TextView) content.findViewById(R.id.tv_version)).getText().toString());
        // Ring stays disabled until push is switched on.
        assertFalse(content.findViewById(R.id.tbtn_ring).isEnabled());

        click(main, R.id.tbtn_push_msg);
        assertEquals(TCPServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(content.findViewById(R.id.tbtn_ring).isEnabled() && content.findViewById(R.id.btn_shake).isEnabled());
        click(main, R.id.tbtn_ring);
        assertEquals("Ring on", hud());
        click(main, R.id.tbtn_shake);
        // One click each turns ring and shake on, and a second shake click turns shake off.
        assertTrue(sdk.getBoolean("notice_ring", false) && sdk.getBoolean("notice_shake", false));
        click(main, R.id.tbtn_shake);
        assertFalse(sdk.getBoolean("notice_shake", true));

        click(main, R.id.tbtn_push_msg);
        assertEquals(TCPServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Switching push off stops the TCP service, disables the ring controls and stores
        // push_open as false.
        assertFalse(content.findViewById(R.id.tbtn_ring).isEnabled() || content.findViewById(R.id.btn_ring).isEnabled());
        assertFalse(sdk.getBoolean("push_open", true));

        // saved: a new screen shows the same switches
        openSettings();
        assertTrue(((android.widget.ToggleButton) content.findViewById(R.id.tbtn_ring)).isChecked());
        assertFalse(((android.widget.ToggleButton) content.findViewById(R.id.tbtn_shake)).isChecked());
    }

    @Test
    public void checkUpdateTellsNewestOrOffersTheDownload() throws Exception {
        openSettings();
        click(main, R.id.ll_check_update);
        assertTrue(TestEnv.waitFor(() -> "This is the newest version".equals(ShadowToast.getTextOfLatestToast())));

        // The second argument decides what declining does: at version 2 with false, the main
        // screen stays; at version 3 with true, it finishes.
        ApiStandIn.setLatestVersion(2, false);
        click(main, R.id.ll_check_update);
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://app.game.example/KDMTF/update-2.apk", request.getUri().toString());
        assertEquals("update-2.apk", request.getDestination().getLastPathSegment());
        assertEquals("application/vnd.android.package-archive",
                new URL(request.getUri().toString()).openConnection().getContentType());

        // Clearing the recorded dialogs makes the wait below see only the dialog from this check.
        ShadowAlertDialog.reset();
        click(main, R.id.ll_check_update);
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestEnv.waitFor(() -> true);
        assertFalse(main.isFinishing());

        ApiStandIn.setLatestVersion(3, true);
        ShadowAlertDialog.reset();
        click(main, R.id.ll_check_update);
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestEnv.waitFor(() -> true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void gradeOpensTheMarketOrTips() {
        openSettings();
        // With no store able to resolve the market intent, the grade button starts nothing and
        // shows the tip.
        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.btn_grade));
        assertEquals("No app store found", hud());

        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.td.kdmengtafang"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registers a store activity for the market intent, so the second click starts an intent
        // with the same market URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        Intent sent = click(main, R.id.btn_grade);
        assertEquals(market.getData(), sent.getData());
    }

    @Test
    public void feedbackChecksSendsAndReportsFailure() {
        openSettings();
        Activity fb = Robolectric.buildActivity(FeedBackActivity.class, click(main, R.id.btn_feedback)).setup().get();
        click(fb, R.id.tv_right);
        assertEquals("Please fill in feedback and contact", hud());
        ((EditText) fb.findViewById(R.id.edt_feedback_word)).setText("More heroes");
        ((EditText) fb.findViewById(R.id.edt_contact)).setText("me@example.com");
        click(fb, R.id.tv_right);
        assertTrue(TestEnv.waitFor(() -> "Sent, thank you".equals(hud())));
        assertEquals("me@example.com|More heroes", String.join("|", ApiStandIn.feedbacks().get(0)));

        ApiStandIn.setFailing(true);
        click(fb, R.id.tv_right);
        assertTrue(TestEnv.waitFor(() -> "Sending failed".equals(hud())));
        // A failing send is not recorded, so the count stays at one.
        assertEquals(1, ApiStandIn.feedbacks().size());
    }

    @Test
    public void aboutWelcomeAndClearCache() {
        openSettings();
        Activity about = Robolectric.buildActivity(AboutActivity.class, click(main, R.id.btn_about)).setup().get();
        assertEquals("Ver 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        String link = "http://app.game.example/KDMTF/protocol.do";
        // The about screen caches the protocol link under cache_key_protocol. Its protocol button
        // opens the web screen with that link.
        assertTrue(TestEnv.waitFor(() -> link.equals(DBCache.getInstanse().getCache("cache_key_protocol"))));
        Intent web = click(about, R.id.btn_protocol);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, ((WebInfoVo) web.getParcelableExtra("webinfo")).getLink());

        Intent welcome = click(main, R.id.btn_welcome);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, welcome).setup().get();
        ViewGroup ind = (ViewGroup) splash.findViewById(R.id.ind_welcome);
        ViewPager pager = null;
        // Finds the ViewPager among ind_welcome's children; the welcome has three pages.
        for (int i = 0; i < ind.getChildCount(); i++) if (ind.getChildAt(i) instanceof ViewPager) pager = (ViewPager) ind.getChildAt(i);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        TestEnv.waitFor(() -> true);
        assertFalse(splash.isFinishing());
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        // Opened from settings, the welcome only finishes on the click and starts no main screen.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(main, R.id.btn_clear_cache);
        assertEquals("Cache cleared", hud());
    }

    @Test
    public void logoutShownOnlyWithAUserAndGoesOffline() throws Exception {
        openSettings();
        assertEquals(View.GONE, content.findViewById(R.id.btn_logout).getVisibility());
        main.finish();

        // Logout appears only with both a cached user and SDK token and uid. Pressing it clears
        // the token and the cached user, hides the button and shows "Not signed in".
        String name = cacheUser(null).getString("username");
        SharedPreferences sdk = app.getSharedPreferences("dh_loginsdk", Context.MODE_PRIVATE);
        sdk.edit().putString("dh_token", "t").putString("dh_uid", "u").commit();
        openSettings();
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(name, ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        click(main, R.id.btn_logout);
        assertEquals("Logged out", hud());
        assertEquals("", sdk.getString("dh_token", ""));
        assertNull(DBCache.getInstanse().getCache("cache_key_userinfo"));
        assertEquals(View.GONE, content.findViewById(R.id.btn_logout).getVisibility());
        assertEquals("Not signed in", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
