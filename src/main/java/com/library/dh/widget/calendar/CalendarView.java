/*
 * Stacks a weekday header row above a CalendarGridView and forwards the public calendar calls to
 * the grid. The grid starts on the current month. Its divider paint is reused here to draw a line
 * along the top edge.
 */
package com.library.dh.widget.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class CalendarView extends LinearLayout {
	private Paint paint;
	private CalendarRowView header;
	private CalendarGridView grid;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@TargetApi(9)
	private void init(AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);

		// The weekday header row sits above the grid. Neither takes this view's id, padding or
		// background; the grid reads only its divider colour from the attrs.
		header = new CalendarRowView(getContext(), null, true);
		addView(header);

		grid = new CalendarGridView(getContext(), attrs);
		addView(grid);

		// Setting the date here gives the grid a showCalendar before any forwarded call uses it.
		// No listener exists yet, so beforeRefreshCalendar is not called for this first date.
		grid.setCalendarDate(Calendar.getInstance());

		paint = grid.getPaint();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		float right = getMeasuredWidth();
		// The line sits half a pixel down, matching the grid's FLOAT_FUDGE offset, and spans the
		// full measured width.
		canvas.drawLine(0, 0.5f, right, 0.5f, paint);
	}

	// 给gridview设置监听
	public void setCalendarListener(CalendarGridView.onCalendarListener listener) {
		// Set this before paging or setting a date to receive beforeRefreshCalendar for those
		// changes.
		grid.setCalendarListener(listener);
	}

	// 设置日历
	public void setCalendarDate(Calendar calendar) {
		// The grid keeps this calendar without copying it and clears any existing marks.
		grid.setCalendarDate(calendar);
	}

	// 获得现在展示出来的日历
	public Calendar getNowShowCalendar() {
		return grid.getNowShowCalendar();
	}

	/**
	 * 标记日期
	 * 
	 * @param selects
	 */
	public void selectDates(Collection<Date> selects) {
		grid.selectDates(selects);
	}

	/**
	 * 高亮日期
	 * 
	 * @param highlights
	 */
	public void highlightDates(Collection<Date> highlights) {
		grid.highlightDates(highlights);
	}

	/**
	 * 开启点击自动翻页功能
	 */
	public void enableAutoPage() {
		grid.enableAutoPage();
	}

	/**
	 * 关闭点击自动翻页功能
	 */
	public void disableAutoPage() {
		grid.disableAutoPage();
	}

	/**
	 * 翻到上页
	 */
	public void preMonth() {
		grid.preMonth();
	}

	/**
	 * 跳转到下页
	 */
	public void nextMonth() {
		grid.nextMonth();
	}

	/**
	 * 清除所有选择标记
	 */
	public void clearSelectDates() {
		grid.clearSelectDates();
	}

	/**
	 * 清除高亮
	 */
	public void clearHighlightDates() {
		grid.clearHighlightDates();
	}
}
