/*
 * Calendar cell TextView whose three flags become custom drawable states, so a state-list
 * background can style current-month, today and highlighted cells. Each setter stores its flag and
 * then refreshes the drawable state.
 */
package com.library.dh.widget.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.library.dh.R;

/**
 * 日历单元格, 今天/本月/高亮通过drawable状态(calendar_cell)显示, 选中用View自身的selected状态.
 * 样式取自主题的 calendarHeaderStyle / calendarDayStyle
 */
public class CalendarCellView extends TextView {

	private static final int[] STATE_CURRENT_MONTH = { R.attr.state_current_month };
	private static final int[] STATE_TODAY = { R.attr.state_today };
	private static final int[] STATE_HIGHLIGHTED = { R.attr.state_highlighted };

	private boolean currentMonth = false;
	private boolean today = false;
	private boolean highlighted = false;

	public CalendarCellView(Context context, boolean isHeader) {
		// Header and day cells differ only in the theme attribute their default style is read
		// from.
		super(context, null, isHeader ? R.attr.calendarHeaderStyle : R.attr.calendarDayStyle);
		setGravity(Gravity.CENTER);
	}

	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
		refreshDrawableState();
	}

	public void setToday(boolean today) {
		this.today = today;
		refreshDrawableState();
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		refreshDrawableState();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves 3 extra slots, one per custom state, so the merges below have room. Adding a
		// fourth state means raising this count.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (currentMonth) {
			mergeDrawableStates(drawableState, STATE_CURRENT_MONTH);
		}
		if (today) {
			mergeDrawableStates(drawableState, STATE_TODAY);
		}
		if (highlighted) {
			mergeDrawableStates(drawableState, STATE_HIGHLIGHTED);
		}
		return drawableState;
	}
}
