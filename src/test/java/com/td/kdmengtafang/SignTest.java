/*
 * Robolectric tests of the sign screen that the main menu opens. Each test caches a user,
 * optionally bound to a phone through the ApiStandIn endpoints, then builds MainActivity, clicks
 * the menu's sign entry and drives the screen's buttons. The tests check labels, calendar cells,
 * started activities, HUD texts, alarms and notifications. setUp resets ApiStandIn and clears
 * DBCache so users, roles and sign records never carry from one test to the next. The day and
 * today helpers find calendar cells by drawable state, and corner renders a cell so two cells can
 * be compared by colour.
 */
package com.td.kdmengtafang;

import static testsupport.TestEnv.post;
import static testsupport.TestEnv.hud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.library.dh.db.DBCache;
import com.library.dh.widget.calendar.CalendarCellView;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.receiver.AlarmReceiver;
import com.td.kdmengtafang.utils.Constants;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.ApiStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * Base URL for the requests cacheUser posts; the award link expected later is built on the
     * same path, but over http.
     */
    static final String API = "https://app.game.example/KDMTF/";

    /** A checked user cached as the menu does; bound to a phone if given. */
    static JSONObject cacheUser(String phone) throws Exception {
        JSONObject user = TestEnv.checkedUser();
        // With a null phone the user stays unbound, which unboundUserIsSentToBind relies on.
        // Otherwise a code is requested first, because bindPhone checks the code
        // ApiStandIn.verCodeOf gives for that phone, and the bound user under "result" replaces
        // the checked one.
        if (phone != null) {
            post(API + "getVerCode.json", "phone=" + phone);
            user = new JSONObject(post(API + "bindPhone.json", "uid=" + user.getString("uid") + "&phone=" + phone
                    + "&vercode=" + ApiStandIn.verCodeOf(phone))).getJSONObject("result");
        }
        // Stored under the key the menu reads, so a MainActivity built afterwards finds this user.
        DBCache.getInstanse().saveOrUpdateCache("cache_key_userinfo", user.toString());
        return user;
    }

    /**
     * Set by openSign or by a test, and read by text(), so text always looks at the most recently
     * built activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        ApiStandIn.reset();
        // Dropping every cache removes the user, role and per-role sign records, so each test
        // starts from an empty store.
        DBCache.getInstanse().deleteCache();
    }

    /** Opens the sign screen from the menu, as a user does, and waits for the sign info. */
    private View openSign() {
        // Each call builds a new MainActivity, so two calls give two independent screens that
        // share DBCache and ApiStandIn.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_primary).findViewById(R.id.ll_sign).performClick();
        // tv_date is filled only once the sign info has arrived, so waiting on it makes later
        // reads see loaded data; the assertion fails if waitFor reports false.
        assertTrue(TestEnv.waitFor(() -> text(R.id.tv_date).length() > 0));
        return main.findViewById(R.id.content);
    }

    private String text(int id) {
        View v = main.findViewById(R.id.content).findViewById(id);
        // A missing view reads as empty text, so a waitFor condition keeps polling instead of
        // throwing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static CalendarCellView today(View v) {
        return day(v, true);
    }

    /** The first cell of the shown month that is today, or that is neither today nor signed. */
    private static CalendarCellView day(View v, boolean today) {
        // Cells are recognised by drawable state rather than position: a cell must carry
        // state_current_month, and its state_today flag must equal the today argument.
        if (v instanceof CalendarCellView) {
            boolean inMonth = false, isToday = false;
            for (int s : v.getDrawableState()) {
                inMonth |= s == com.library.dh.R.attr.state_current_month;
                isToday |= s == com.library.dh.R.attr.state_today;
            }
            // For today true the cell's selection is ignored, so callers check isSelected
            // themselves; for today false only unselected cells match, giving an unsigned day to
            // compare against.
            return inMonth && isToday == today && (today || !v.isSelected()) ? (CalendarCellView) v : null;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first search: the first match in child order is returned.
                CalendarCellView c = day(((ViewGroup) v).getChildAt(i), today);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** The colour a cell draws at its top left corner, inside its background. */
    private static int corner(View cell) {
        // The cell must already be laid out, since Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(b));
        // One pixel in from the edge, so the sample falls inside the drawn background rather than
        // on its border.
        return b.getPixel(1, 1);
    }

    @After
    public void tearDown() {
        TestEnv.settle(); // nothing in flight lands in the next test
    }

    @Test
    public void unboundUserIsSentToBind() throws Exception {
        // No phone, so the screen should show the bind button and send sign clicks to
        // BindActivity.
        cacheUser(null);
        View content = openSign();
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_bind).getVisibility());
        content.findViewById(R.id.ll_sign).performClick();
        // getNextStartedActivity consumes the intent it returns, so the next assertion sees only
        // the start caused by btn_bind.
        assertEquals(BindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        content.findViewById(R.id.btn_bind).performClick();
        assertEquals(BindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutARoleIsAskedOnceAndToldOnSign() throws Exception {
        // withoutRoles makes role lookups for this uid find nothing.
        ApiStandIn.withoutRoles(cacheUser("13800000004").getString("uid"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_primary).findViewById(R.id.ll_sign).performClick();
        // Settling lets the role request finish; exactly one getRoleInfo.json request at this
        // point shows that opening asked once.
        TestEnv.settle();
        assertEquals(1, ApiStandIn.requests("getRoleInfo.json"));
        main.findViewById(R.id.content).findViewById(R.id.ll_sign).performClick();
        assertEquals(Constants.TIP_NOT_FOUND_ROLEINFO, hud());
    }

    @Test
    public void boundUserSignsOnceADayAndSeesTheAward() throws Exception {
        cacheUser("13800000001");
        // The first screen keeps its unsigned state; it is used at the end to sign a second time
        // after the second screen has signed.
        View other = openSign(); // a second screen, opened before the sign
        View content = openSign();
        // Loading the sign screen stored the role under cache_key_roleinfo; its areaName, GameId
        // and areaId build the expected area label and award link.
        JSONObject role = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
        Calendar now = Calendar.getInstance();
        assertEquals("13800000001", text(R.id.tv_phone));
        assertEquals("[" + role.getString("areaName") + "]", text(R.id.tv_area));
        // Calendar.MONTH is zero-based, hence the +1: month index 2 prints as 03.
        assertEquals(String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), text(R.id.tv_date));
        assertEquals("Days in all: 0", text(R.id.tv_total_sign));
        assertFalse(today(content).isSelected());

        content.findViewById(R.id.ll_sign).performClick();
        // The sign reply arrives asynchronously, so the test waits on the total before reading the
        // other labels.
        assertTrue(TestEnv.waitFor(() -> text(R.id.tv_total_sign).equals("Days in all: 1")));
        assertEquals("Days in a row: 1", text(R.id.tv_continue_sign));
        assertEquals("Signed in", hud());
        assertTrue(today(content).isSelected());
        assertFalse(content.findViewById(R.id.ll_sign).isEnabled());

        content.findViewById(R.id.btn_award_show).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link's uid parameter is the role's GameId, not the user's uid.
        assertEquals("http://app.game.example/KDMTF/award.do?uid=" + role.getString("GameId") + "&areaId=" + role.getString("areaId"),
                ((WebInfoVo) web.getParcelableExtra("webinfo")).getLink());

        // This screen still shows the unsigned state, so its click reaches the server, which
        // refuses a second sign on the same day.
        other.findViewById(R.id.ll_sign).performClick();
        assertTrue(TestEnv.waitFor(() -> "You have already signed in today".equals(hud())));

        // reopened with nothing cached: the signed day comes from the sign info
        DBCache.getInstanse().saveOrUpdateCache("cache_key_sign_" + role.getString("GameId") + "_" + role.getString("areaId"), null);
        content = openSign();
        assertTrue(today(content).isSelected());
        assertEquals("Days in all: 1", text(R.id.tv_total_sign));
        assertEquals("Signed in today (1-day streak)", text(R.id.tv_sign));
    }

    /**
     * NATIVE graphics mode makes cell.draw render real pixels, which corner reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signedDayIsDrawnApartFromAnUnsignedDay() throws Exception {
        cacheUser("13800000003");
        View content = openSign();
        content.findViewById(R.id.ll_sign).performClick();
        assertTrue(TestEnv.waitFor(() -> text(R.id.tv_total_sign).equals("Days in all: 1")));
        // After signing, today's cell is compared with an unsigned day of the same month; equal
        // corner colours would mean the signed day looks no different.
        assertNotEquals(corner(day(content, false)), corner(today(content)));
    }

    @Test
    public void reminderIsSetStoppedAndFires() throws Exception {
        cacheUser("13800000002");
        View content = openSign();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // btn_clock opens an AlertDialog whose custom view is the TimePicker.
        content.findViewById(R.id.btn_clock).performClick();
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker tp = (TimePicker) shadowOf((android.app.AlertDialog) picker).getView();
        // a minute ago: already passed today, so set for tomorrow
        Calendar at = Calendar.getInstance();
        // One minute before now, with seconds and milliseconds zeroed, is already past today: at
        // 10:30:15 the picker gets 10:29, so the alarm must land at 10:29:00 tomorrow.
        at.add(Calendar.MINUTE, -1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // An always-true condition just gives the main looper and background work one pass.
        TestEnv.waitFor(() -> true);
        at.add(Calendar.DATE, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time must match to the millisecond, which is why seconds and milliseconds
        // were zeroed.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Hour and minute are zero-padded: 9 and 5 show as "Reminder at 09:05".
        assertEquals(String.format("Reminder at %02d:%02d", hour, minute), text(R.id.btn_clock));

        // the alarm fires: the reminder is posted and the next day scheduled
        long before = System.currentTimeMillis();
        // Sending the PendingIntent runs AlarmReceiver as the firing alarm would.
        alarm.operation.send();
        TestEnv.waitFor(() -> true);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Daily sign-in reminder", shadowOf(n).getContentTitle());
        assertEquals("Time to sign in for today", shadowOf(n).getContentText());
        // After firing exactly one alarm remains, the next day's, at least INTERVAL_DAY after the
        // moment before sending.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);

        // the picker opens at the saved time; stop cancels and resets the label
        content.findViewById(R.id.btn_clock).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        tp = (TimePicker) shadowOf((android.app.AlertDialog) picker).getView();
        // Reopening the picker shows the saved hour rather than the current one.
        assertEquals(hour, (int) tp.getCurrentHour());
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestEnv.waitFor(() -> true);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("Set reminder", text(R.id.btn_clock));
    }
}
