/*
 * Drives BindActivity end to end against ApiStandIn: local checks on the phone number and code, a
 * failed and a successful code request, a wrong and a right code, and the cached user updated with
 * the bound phone. TestEnv.hud returns the latest message shown and waitFor polls a condition
 * until it holds. A second activity gets a faster timer so its whole countdown can be waited out.
 */
package com.td.kdmengtafang;

import static testsupport.TestEnv.hud;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.library.dh.db.DBCache;
import com.td.kdmengtafang.utils.Constants;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

	@After
	public void tearDown() {
		TestEnv.settle(); // nothing in flight lands in the next test
	}

	@Test
	public void bindPhoneWithTheCode() throws Exception {
		TestEnv.startStandIns();
		ApiStandIn.reset();
		DBCache.getInstanse().deleteCache();
		// The screen reads the signed-in user from this cache key; the phone bound later is
		// written back under it.
		DBCache.getInstanse().saveOrUpdateCache("cache_key_userinfo", TestEnv.checkedUser().toString());
		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();
		EditText phone = a.findViewById(R.id.edt_phone), code = a.findViewById(R.id.edt_vercode);
		TextView get = a.findViewById(R.id.btn_get_vercode), alert = a.findViewById(R.id.tv_alert);

		phone.setText("1380013800");
		get.performClick();
		// Ten digits are refused before any request, with the phone error tip.
		assertEquals(a.getString(R.string.string_tip_phone_error), hud());

		phone.setText("13800138000");
		ApiStandIn.setFailing(true);
		get.performClick();
		// While a code request runs the phone field has no key listener, so it cannot be edited;
		// it comes back when the request fails.
		assertNull(phone.getKeyListener());
		assertTrue(TestEnv.waitFor(() -> Constants.TIP_NET_ERROR_BIND_GETVERCODE.equals(hud())));
		assertNotNull(phone.getKeyListener());
		ApiStandIn.setFailing(false);
		get.performClick();
		// A successful request starts the countdown, shown first as 59, with the button disabled
		// and the phone still locked.
		assertTrue(TestEnv.waitFor(() -> a.getString(R.string.string_bind_get_vercode_countdown, 59).equals(get.getText().toString())));
		assertFalse(get.isEnabled());
		assertNull(phone.getKeyListener());

		a.findViewById(R.id.btn_bind).performClick();
		// Binding with no code is refused locally.
		assertEquals(a.getString(R.string.string_tip_vercode_error), hud());
		String right = ApiStandIn.verCodeOf("13800138000");
		// Picks whichever of two codes differs from the right one, so this attempt is always
		// wrong.
		code.setText(right.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.btn_bind).performClick();
		// The server's rejection shows in the alert view and the activity stays open.
		assertTrue(TestEnv.waitFor(() -> alert.getText().toString().equals("Wrong verification code")));
		assertFalse(a.isFinishing());

		code.setText(right);
		a.findViewById(R.id.btn_bind).performClick();
		assertTrue(TestEnv.waitFor(a::isFinishing));
		// After the right code the activity finishes and the cached user now holds the bound
		// phone.
		assertEquals("13800138000", DBCache.getInstanse().getJsonObjectCache("cache_key_userinfo").getString("phone"));
		assertEquals("Phone bound", ShadowToast.getTextOfLatestToast());

		// the countdown, its ticks 1 ms apart, ends with the button and the phone field usable again
		BindActivity b = Robolectric.buildActivity(BindActivity.class).setup().get();
		// The private timer is replaced before the click, so each scheduled countdown keeps its
		// delay but ticks every 1 ms.
		Field timer = BindActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		timer.set(b, new Timer() {
			@Override
			public void schedule(TimerTask task, long delay, long period) {
				super.schedule(task, delay, 1);
			}
		});
		EditText phone2 = b.findViewById(R.id.edt_phone);
		TextView get2 = b.findViewById(R.id.btn_get_vercode);
		phone2.setText("13800138001");
		get2.performClick();
		// When the countdown ends, the button is enabled again and the phone field editable.
		assertTrue(TestEnv.waitFor(() -> get2.isEnabled() && phone2.getKeyListener() != null));
		assertEquals(b.getString(R.string.string_bind_get_vercode), get2.getText().toString());
	}
}
