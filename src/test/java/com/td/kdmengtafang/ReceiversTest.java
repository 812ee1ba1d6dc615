/*
 * Tests two broadcast receivers. A fired AlarmReceiver broadcast posts the sign reminder as
 * notification 1 and releases its wake lock. It also schedules the next RTC_WAKEUP alarm one day
 * later, aimed back at AlarmReceiver. A download-complete broadcast starts the package installer
 * only for a successful download, and only when an activity can open it.
 */
package com.td.kdmengtafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.td.kdmengtafang.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final KDMTFApplication app = (KDMTFApplication) RuntimeEnvironment.getApplication();

    @Test
    public void firedAlarmPostsReminderAndSetsNextDaysAlarm() {
        // Taken before the broadcast, so the next alarm must lie between this time plus a day and
        // the time of the check plus a day.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.string_sign_notice_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.string_sign_notice_content), n.extras.getString(Notification.EXTRA_TEXT));
        // The latest wake lock is no longer held, so the receiver released it after posting.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertTrue(next.triggerAtTime >= before + AlarmManager.INTERVAL_DAY && next.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(next.operation).isBroadcastIntent());
    }

    /** Enqueues an apk download, gives it the status, and broadcasts its completion. */
    private Intent complete(String file, int status) throws Exception {
        // The status is set on the request after enqueue, so the download query reports it. Idling
        // the main looper then runs the receiver, and the result is the activity it started, or
        // null.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse("http://app.game.example/KDMTF/" + file));
        r.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, file);
        long id = dm.enqueue(r);
        shadowOf(r).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void completedApkDownloadStartsInstallerFailedOneNothing() throws Exception {
        Intent install = complete("app-2.apk", DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("app-2.apk", install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A failed download starts nothing.
        assertNull(complete("app-3.apk", DownloadManager.STATUS_FAILED));
        // no app to open it: nothing is started, and the receiver does not crash
        shadowOf(app).checkActivities(true);
        assertNull(complete("app-4.apk", DownloadManager.STATUS_SUCCESSFUL));
    }
}
