package com.td.kdmengtafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.dh.pushsdk.net.tcp.server.TCPServer;
import com.library.dh.utils.IActivityManager;
import com.library.dh.utils.PreferenceUtils;
import com.td.kdmengtafang.entity.WebInfoVo;

import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.PushStandIn;
import testsupport.TestEnv;

/** The app's push: the start that connects it and the manifest's PushMessagReceiver (push stand-in on port 38517). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final KDMTFApplication app = (KDMTFApplication) RuntimeEnvironment.getApplication();
    private final DHPushSDKHelper sdk = DHPushSDKHelper.getInstance();
    private ServiceController<TCPServer> service;

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        sdk.stopTCPService(app);
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
        sdk.stopTCPService(app);
        // The service controller exists only in the test that built one.
        if (service != null) service.destroy();
    }

    /** The one notification shown, once it is the notice of this title. */
    private Notification notice(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for a notification whose title matches; a null title matches a notice that has
        // none. Exactly one may be shown, because each later notice replaces the earlier
        // notification.
        assertTrue(TestEnv.waitFor(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> Objects.equals(title, n.extras.getString(Notification.EXTRA_TITLE)))));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private String opens(String title) {
        // Names the activity class that the notification's content intent would start.
        return shadowOf(notice(title).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void afterWelcomeNextStartStartsPushServiceWithRingAndShake() {
        sdk.setNoticeRingState(app, false);
        sdk.setNoticeShakeState(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The welcome pager is the first child of ind_welcome; item 2 is its last page.
        ViewPager pages = (ViewPager) ((ViewGroup) splash.findViewById(R.id.ind_welcome)).getChildAt(0);
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks every pager child that has a click listener, to leave the welcome pages.
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).hasOnClickListeners()) pages.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // Calling onCreate again stands for the application's next start, which is the one that
        // starts the TCP service.
        app.onCreate(); // the next start of the application
        assertEquals(TCPServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        sdk.setNoticeActivityClassName(MainActivity.class.getName());
        AppNoticePushInfo info = new AppNoticePushInfo();
        info.setPushId(9051);
        sdk.setNotice(app, info);
        // The notice sets no title, so notice(null) finds it; its defaults must hold both sound
        // and vibrate.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notice(null).defaults);
    }

    @Test
    public void pushIsNotifiedForTheRightScreenAckedAndOpenedOnMainResume() {
        Activity left;
        while ((left = IActivityManager.getInstance().lastActivity()) != null) IActivityManager.getInstance().popActivity(left);
        PreferenceUtils.writeValue(app, "sp_push_enable", true);
        app.onCreate();
        // Builds the TCP service from the intent the start recorded and runs its create and start
        // command with start id 1.
        service = Robolectric.buildService(TCPServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        String device = sdk.getPhoneIEMI(app);
        assertTrue(TestEnv.waitFor(() -> {
            // In a registration row, index 2 holds the device id. The wait ends once this device
            // is registered and the SDK reports a connection.
            for (String[] r : PushStandIn.registrations()) if (r[2].equals(device)) return sdk.isConnect();
            return false;
        }));
        app.onCreate(); // connected: no second service start
        assertNull(shadowOf(app).getNextStartedService());

        // no activity runs: the notice opens the splash; the read ack reaches the server
        assertTrue(PushStandIn.send(9041, 1, "{\"title\":\"News\",\"content\":\"Read it\"}", "http://news.example/9041") > 0);
        assertEquals(SplashActivity.class.getName(), opens("News"));
        assertEquals("Read it", notice("News").extras.getString(Notification.EXTRA_TEXT));
        assertTrue(TestEnv.waitFor(() -> {
            // Waits for a read ack whose first entry is 1 and whose second is the notice id 9041.
            for (int[] ack : PushStandIn.readAcks()) if (ack[0] == 1 && ack[1] == 9041) return true;
            return false;
        }));
        // the main screen's resume opens the kept notice's page (mode 1)
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/9041", ((WebInfoVo) page.getParcelableExtra("webinfo")).getLink());
        // The main screen's resume consumed the kept notice, so nothing is left to pop.
        assertNull(app.popNoticePushInfo());

        // the app runs: a notice with a URL opens its web page, one without opens the main screen;
        // a later notice replaces the earlier notification, which opens the later page
        PushStandIn.send(9042, 1, "{\"title\":\"Web\"}", "http://news.example/9042");
        assertEquals(WebViewActivity.class.getName(), opens("Web"));
        PushStandIn.send(9045, 1, "{\"title\":\"Web 2\"}", "http://news.example/9045");
        // Builds the web screen from the replacing notification's intent, to show that it points
        // to the later page, 9045.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(notice("Web 2").contentIntent).getSavedIntent()).setup().get();
        assertEquals("http://news.example/9045", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // An empty link makes the notice open the main screen instead of a web page.
        PushStandIn.send(9043, 1, "{\"title\":\"Plain\"}", "");
        assertEquals(MainActivity.class.getName(), opens("Plain"));
        // mode 2: the main screen's resume shows the update dialog
        PushStandIn.send(9044, 2, "{\"title\":\"Update\",\"content\":\"New version\"}", "http://app.game.example/KDMTF/app-2.apk");
        assertEquals(MainActivity.class.getName(), opens("Update"));
        // Pausing and resuming runs the resume again, so it acts on the kept mode-2 notice.
        main.pause().resume();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.string_setting_lab_update), dialog.getTitle().toString());
        assertEquals("New version", dialog.getMessage().toString());
        // Mode 2 shows the update dialog with the notice's content and starts no activity.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
