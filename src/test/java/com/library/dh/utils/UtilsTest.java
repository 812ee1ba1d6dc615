/*
 * Checks DateUtils and PreferenceUtils. day() builds a calendar in a given locale at 10:30 on a
 * date with a zero-based month, and fmt prints only yyyy-MM-dd, so the time of day never affects
 * results. getFirstDayOfMonth goes back from the 1st to the locale's first day of the week, or
 * returns the 1st itself when passed false. betweenDate gives first minus second and is absent for
 * fields it does not handle. PreferenceUtils stores values by their runtime type and reads them
 * back by the requested class.
 */
package com.library.dh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.common.base.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

	private static Calendar day(Locale locale, int y, int m, int d) {
		Calendar c = Calendar.getInstance(locale);
		c.set(y, m, d, 10, 30);
		return c;
	}

	private static String fmt(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void dateUtilsFirstDayBetweenAndSame() {
		DateUtils du = DateUtils.getInstanse();
		// 1 April 2015 is a Wednesday: back to Sunday (US) or Monday (France); 1 March is a Sunday
		assertEquals("2015-03-29", fmt(du.getFirstDayOfMonth(day(Locale.US, 2015, Calendar.APRIL, 20))));
		assertEquals("2015-03-30", fmt(du.getFirstDayOfMonth(day(Locale.FRANCE, 2015, Calendar.APRIL, 20))));
		assertEquals("2015-03-01", fmt(du.getFirstDayOfMonth(day(Locale.US, 2015, Calendar.MARCH, 9))));
		// France starts weeks on Monday, so Sunday 1 March goes back six days to 23 February,
		// while the US week already starts on that Sunday.
		assertEquals("2015-02-23", fmt(du.getFirstDayOfMonth(day(Locale.FRANCE, 2015, Calendar.MARCH, 9))));
		assertEquals("2015-04-01", fmt(du.getFirstDayOfMonth(day(Locale.US, 2015, Calendar.APRIL, 20), false)));

		Calendar mar = day(Locale.US, 2021, Calendar.MARCH, 3), nov = day(Locale.US, 2020, Calendar.NOVEMBER, 30);
		// March 2021 is four months after November 2020 and one calendar year later; 1 March minus
		// 3 March gives -2 days.
		assertEquals(Optional.of(4), du.betweenDate(mar, nov, Calendar.MONTH));
		assertEquals(Optional.of(1), du.betweenDate(mar, nov, Calendar.YEAR));
		assertEquals(Optional.of(-2), du.betweenDate(day(Locale.US, 2021, Calendar.MARCH, 1), mar, Calendar.DAY_OF_YEAR));
		assertFalse(du.betweenDate(mar, nov, Calendar.HOUR).isPresent());

		Calendar other = day(Locale.US, 2021, Calendar.MARCH, 4);
		assertTrue(du.sameDate(mar, other, Calendar.MONTH));
		assertFalse(du.sameDate(mar, other, Calendar.DATE));
		assertTrue(du.sameDate(mar, day(Locale.US, 2021, Calendar.MARCH, 3), Calendar.DATE));
		assertFalse(du.sameDate(mar, nov, Calendar.YEAR));
		// An unsupported field gives false even for the same calendar.
		assertFalse(du.sameDate(mar, mar, Calendar.HOUR));
	}

	@Test
	public void preferencesByValueType() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtils.writeValue(ctx, "b", true);
		PreferenceUtils.writeValue(ctx, "s", "text");
		PreferenceUtils.writeValue(ctx, "i", 7);
		PreferenceUtils.writeValue(ctx, "l", 1L << 40);
		PreferenceUtils.writeValue(ctx, "d", 2.5d);
		PreferenceUtils.writeValue(ctx, "date", new Date());
		PreferenceUtils.writeValue(ctx, "", "ignored");

		assertTrue(PreferenceUtils.readValue(ctx, "b", Boolean.class));
		assertEquals("text", PreferenceUtils.readValue(ctx, "s", String.class));
		assertEquals(Integer.valueOf(7), PreferenceUtils.readValue(ctx, "i", int.class));
		assertEquals(Long.valueOf(1L << 40), PreferenceUtils.readValue(ctx, "l", Long.class));
		// The double stored under "d" reads back as 2.5 both as Float and as Double.
		assertEquals(2.5f, PreferenceUtils.readValue(ctx, "d", Float.class), 0f);
		assertEquals(Double.valueOf(2.5), PreferenceUtils.readValue(ctx, "d", Double.class));
		// missing keys and unsupported types
		assertFalse(PreferenceUtils.readValue(ctx, "none", Boolean.class));
		assertNull(PreferenceUtils.readValue(ctx, "none", String.class));
		// Missing keys read as false, null or PreferenceUtils.INVALID depending on the type.
		// Writing a Date does not fail, yet reading that key as a String gives null, and the empty
		// key leaves nothing readable.
		assertEquals(Integer.valueOf(PreferenceUtils.INVALID), PreferenceUtils.readValue(ctx, "none", Integer.class));
		assertNull(PreferenceUtils.readValue(ctx, "date", String.class));
		assertNull(PreferenceUtils.readValue(ctx, "s", Date.class));
		assertNull(PreferenceUtils.readValue(ctx, "", String.class));
	}
}
