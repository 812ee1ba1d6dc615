/*
 * Runs the push SDK singleton against PushStandIn, with the host's side played by hand. The SDK
 * only asks for a TCPServer start; runStartedService builds that service from the recorded intent,
 * delivers start commands, and waits until the SDK reports a connection and PushStandIn holds a
 * registration with this test's key. setUp must run first: it drops the app's own push receivers,
 * switches the SDK to test mode, sets app ID 7 with the key and opens push. tearDown stops the
 * service through the SDK and destroys the controller if one was built.
 */
package com.dh.pushsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.dh.pushsdk.entities.AppPushMessage;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;
import com.dh.pushsdk.net.tcp.server.TCPServer;
import com.dh.pushsdk.widget.TCPBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import stub.server.PushStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushSdkTest {

    /** An activity of the app that takes pushed messages while resumed. */
    public static class PushActivity extends TCPBaseActivity {
        final List<Object> got = new ArrayList<Object>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            registerCMD(DhTcpClient.CMD_PUSH_MESSAGE);
        }

        @Override
        public boolean CallBackTcpLinstener(HashMap map, int cmd, Object obj) {
            return got.add(obj);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final DHPushSDKHelper sdk = DHPushSDKHelper.getInstance();
    /**
     * A per-test key lets registration() pick this test's row out of all the registrations
     * PushStandIn has recorded.
     */
    private final String key = "key-" + System.nanoTime();
    private ServiceController<TCPServer> service;

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        // The SDK alone: the app's manifest receiver of pushes needs the app's Application.
        for (BroadcastReceiver r : receivers()) app.unregisterReceiver(r);
        sdk.setSdkIsTest(app, true);
        sdk.setAppInfo(app, 7, key);
        sdk.setPushServerOpen(app);
    }

    @After
    public void tearDown() {
        TestEnv.settle();
        sdk.stopTCPService(app);
        if (service != null) service.destroy();
    }

    /** The host's part: runs the service the SDK asked for, starting it `starts` times in a row; true once connected and registered. */
    private boolean runStartedService(int starts) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TCPServer.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TCPServer.class, started).create();
        // Start ids run from 1 upward on one service instance, so starts of 2 means the service is
        // started twice.
        for (int i = 1; i <= starts; i++) service.startCommand(0, i);
        return TestEnv.waitFor(() -> sdk.isConnect() && registration() != null);
    }

    private List<BroadcastReceiver> receivers() {
        List<BroadcastReceiver> list = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Receivers are matched by class-name suffix only, so any receiver class named
            // PushMessagReceiver is dropped.
            if (w.broadcastReceiver.getClass().getName().endsWith(".PushMessagReceiver")) list.add(w.broadcastReceiver);
        }
        return list;
    }

    private String[] registration() {
        // Rows are [appId, key, getPhoneIEMI value, package], as the first test asserts, so r[1]
        // is the key.
        for (String[] r : PushStandIn.registrations()) if (r[1].equals(key)) return r;
        return null;
    }

    private void connect() {
        sdk.startTCPService(app);
        assertTrue(runStartedService(1));
    }

    @Test
    public void startTCPServiceConnectsAndRegistersOnce() throws InterruptedException {
        sdk.startTCPService(app);
        assertTrue(runStartedService(2));
        // Leaves time for a duplicate registration to arrive before counting.
        Thread.sleep(300);
        int n = 0;
        for (String[] r : PushStandIn.registrations()) if (r[1].equals(key)) n++;
        assertEquals(1, n);
        assertArrayEquals(new String[] {"7", key, sdk.getPhoneIEMI(app), app.getPackageName()}, registration());
    }

    @Test
    public void pushIsBroadcastWithPermissionAndReachesOnlyResumedActivity() {
        connect();
        final List<AppPushMessage> got = new ArrayList<AppPushMessage>();
        // The receiver is registered with the broadcast permission package +
        // ".dianhuan.permission.push.message.receive", so it hears the push broadcast only from a
        // sender holding that permission.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add((AppPushMessage) intent.getSerializableExtra("APP_DH_PUSH_MESSAGE"));
            }
        }, new IntentFilter("dianhun.action.app.push.message"),
                app.getPackageName() + ".dianhuan.permission.push.message.receive", null);
        ActivityController<PushActivity> activity = Robolectric.buildActivity(PushActivity.class).create().resume();
        List<Object> taken = activity.get().got;

        // One push must reach both the broadcast receiver, with all fields intact, and the resumed
        // activity.
        assertEquals(1, PushStandIn.send(11, 1, "{\"title\":\"T\"}", "http://news.example/11"));
        assertTrue(TestEnv.waitFor(() -> got.size() == 1 && taken.size() == 1));
        AppPushMessage m = got.get(0);
        assertEquals(11, m.getPushId());
        assertEquals(1, m.getAppPushType());
        assertEquals("{\"title\":\"T\"}", m.getContextText());
        assertEquals("http://news.example/11", m.getURL());
        assertEquals(11, ((AppPushMessage) taken.get(0)).getPushId());

        // While the activity is paused, push 12 is still broadcast (got reaches 2) but taken stays
        // at 1; after resuming, push 13 reaches the activity again.
        activity.pause();
        PushStandIn.send(12, 2, "{}", "");
        assertTrue(TestEnv.waitFor(() -> got.size() == 2));
        activity.resume();
        PushStandIn.send(13, 2, "{}", "");
        assertTrue(TestEnv.waitFor(() -> got.size() == 3 && taken.size() == 2));
        assertEquals(13, ((AppPushMessage) taken.get(1)).getPushId());
        activity.pause().stop().destroy();
    }

    @Test
    public void setNoticePostsNotificationThatOpensNamedActivity() {
        sdk.setNoticeActivityClassName(app.getPackageName() + ".WebViewActivity");
        sdk.setNoticeRingState(app, false);
        sdk.setNoticeShakeState(app, true);
        AppNoticePushInfo info = new AppNoticePushInfo();
        info.setPushId(21);
        info.setPushTitel("Title");
        info.setPushContext("Text");
        info.setPushTickerText("Ticker");
        sdk.setNotice(app, info);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", n.tickerText.toString());
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("dianhun.action.app.push.new_message", tap.getAction());
        assertEquals(app.getPackageName() + ".WebViewActivity", tap.getComponent().getClassName());
    }

    @Test
    public void readAckReachesStandIn() {
        connect();
        // The pair (2, 31) must show up among the pairs that readAcks reports.
        sdk.setPushMsgIsRead(app, 2, 31);
        assertTrue(TestEnv.waitFor(() -> {
            for (int[] a : PushStandIn.readAcks()) if (a[0] == 2 && a[1] == 31) return true;
            return false;
        }));
    }

    @Test
    public void stopWithPushClosedDisconnectsAndUnlockDoesNotReconnect() {
        connect();
        sdk.stopTCPService(app);
        sdk.setPushServerClose(app);
        service.destroy();
        service = null;
        assertFalse(sdk.isConnect());
        // Clearing the recorded starts leaves only what the unlock broadcast might request; idling
        // the main looper delivers that broadcast before the check.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unlockWithPushOpenAndNoConnectionReconnects() {
        assertFalse(sdk.isConnect());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(runStartedService(1));
    }

    @Test
    public void lostNetworkClosesConnection() {
        connect();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus CONNECTIVITY_ACTION must make the SDK drop its connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestEnv.waitFor(() -> !sdk.isConnect()));
    }
}
