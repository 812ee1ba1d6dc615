/*
 * Robolectric tests of CalendarView, read through its children: child 0 is the header of seven day
 * cells and child 1 the grid, whose children are week rows of seven CalendarCellView cells. The
 * helpers index cells by row and column, test custom drawable states, count only visible rows and
 * join a row's day numbers with spaces. One test checks that declared horizontal padding keeps
 * header and grid columns aligned inside it; the other checks the month layout, today's mark, date
 * selection and paging between months, including a grid that starts in the previous year.
 */
package com.library.dh.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.library.dh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarViewTest {

	private static Calendar day(int y, int m, int d) {
		// Calendar.set keeps the current time of day; the month argument is zero-based, so callers
		// pass Calendar constants.
		Calendar c = Calendar.getInstance();
		c.set(y, m, d);
		return c;
	}

	private static CalendarCellView cell(CalendarView cv, int row, int col) {
		ViewGroup grid = (ViewGroup) cv.getChildAt(1);
		return (CalendarCellView) ((ViewGroup) grid.getChildAt(row)).getChildAt(col);
	}

	/**
	 * True when the given state attribute, such as R.attr.state_today, is among the view's current
	 * drawable states.
	 */
	private static boolean has(View v, int state) {
		for (int s : v.getDrawableState()) {
			if (s == state) return true;
		}
		return false;
	}

	/**
	 * The grid can keep more row views than a month needs; rows it hides are not counted.
	 */
	private static int visibleRows(CalendarView cv) {
		ViewGroup grid = (ViewGroup) cv.getChildAt(1);
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE) n++;
		}
		return n;
	}

	private static String row(CalendarView cv, int r) {
		StringBuilder sb = new StringBuilder();
		// Seven day numbers with single spaces between them and none after the last, such as "29
		// 30 31 1 2 3 4".
		for (int c = 0; c < 7; c++) sb.append(cell(cv, r, c).getText()).append(c < 6 ? " " : "");
		return sb.toString();
	}

	@Test
	public void paddingDeclaredOnTheViewKeepsHeaderAndGridInside() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarView cv = new CalendarView(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.paddingLeft, "20px").addAttribute(android.R.attr.paddingRight, "20px").build());
		activity.setContentView(cv, new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup header = (ViewGroup) cv.getChildAt(0);
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) cv.getChildAt(1)).getChildAt(0);
		// 280 px inside the padding: seven 40 px cells, the header's over the grid's
		assertEquals(300, header.getRight());
		// The seventh header cell must end exactly at the inner edge, 300.
		assertEquals(300, header.getLeft() + header.getChildAt(6).getRight());
		// The grid's seventh column ends at the same 300, so headers sit over their columns.
		assertEquals(300, cv.getChildAt(1).getLeft() + firstRow.getChildAt(6).getRight());
	}

	@Test
	public void monthGridSelectsSignedDaysAndPages() {
		// US weeks start on Sunday, which every expected row string below assumes.
		Locale.setDefault(Locale.US);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarView cv = new CalendarView(activity);
		activity.setContentView(cv);

		// today: exactly one cell, in the current month, with today's number
		Calendar now = Calendar.getInstance();
		cv.setCalendarDate(now);
		int todays = 0;
		// Only visible rows are scanned; exactly one cell may carry the today state, and it must
		// be in the current month.
		for (int r = 0; r < visibleRows(cv); r++) {
			for (int c = 0; c < 7; c++) {
				CalendarCellView v = cell(cv, r, c);
				if (has(v, R.attr.state_today)) {
					todays++;
					assertTrue(has(v, R.attr.state_current_month));
					assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), v.getText().toString());
				}
			}
		}
		assertEquals(1, todays);

		// April 2015 starts on a Wednesday: Sunday-first rows from 29 March to 2 May
		cv.setCalendarDate(day(2015, Calendar.APRIL, 10));
		// Three leading March days plus 30 April days make 33 cells, which need five rows of
		// seven; the last two cells are 1 and 2 May.
		assertEquals(5, visibleRows(cv));
		assertEquals("29 30 31 1 2 3 4", row(cv, 0));
		assertEquals("26 27 28 29 30 1 2", row(cv, 4));
		// Column 2 is Tuesday 31 March, outside the month; column 3 is Wednesday 1 April, inside
		// it.
		assertFalse(has(cell(cv, 0, 2), R.attr.state_current_month));
		assertTrue(has(cell(cv, 0, 3), R.attr.state_current_month));
		assertFalse(has(cell(cv, 4, 5), R.attr.state_current_month));

		cv.selectDates(Arrays.asList(day(2015, Calendar.APRIL, 2).getTime(), day(2015, Calendar.APRIL, 15).getTime()));
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 column 4 is Thursday 2 April; row 2 runs 12 to 18, so column 3 is 15 and column 4
		// is 16, which stays unselected.
		assertTrue(cell(cv, 0, 4).isSelected());
		assertTrue(cell(cv, 2, 3).isSelected());
		assertFalse(cell(cv, 2, 4).isSelected());

		// paging: May 2015 starts on a Friday; back to April keeps the marks
		cv.nextMonth();
		assertEquals(Calendar.MAY, cv.getNowShowCalendar().get(Calendar.MONTH));
		assertEquals("26 27 28 29 30 1 2", row(cv, 0));
		assertEquals(6, visibleRows(cv));
		// In May's grid, row 0 column 4 is 30 April, which was never selected.
		assertFalse(cell(cv, 0, 4).isSelected());
		cv.preMonth();
		assertEquals(Calendar.APRIL, cv.getNowShowCalendar().get(Calendar.MONTH));
		// Returning to April shows 15 April still selected.
		assertTrue(cell(cv, 2, 3).isSelected());

		// January whose grid starts in December: the signed day lands on its own cell
		cv.setCalendarDate(day(2016, Calendar.JANUARY, 10));
		// 1 January 2016 is a Friday, so row 0 runs from Sunday 27 December to Saturday 2 January.
		assertEquals("27 28 29 30 31 1 2", row(cv, 0));
		cv.selectDates(Arrays.asList(day(2016, Calendar.JANUARY, 5).getTime()));
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 runs 3 to 9 January, so 5 January is column 2, not the December cell in the row
		// above.
		assertTrue(cell(cv, 1, 2).isSelected());
	}
}
