/*
 * Lays out seven equal cells in one horizontal row. As a header, it fills them with the locale's
 * short weekday names, starting from the locale's first day of the week. Measuring divides the
 * width by seven into cellSize, which layout then uses to place the cells side by side.
 */
package com.library.dh.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 行视图
 * 
 */
public class CalendarRowView extends ViewGroup {
	/**
	 * Last measured size; a later call with the same size skips remeasuring the cells.
	 */
	private int oldWidth;
	private int oldHeight;
	private int cellSize;
	private boolean isHeader = false;

	public CalendarRowView(Context context) {
		this(context, null, false);
	}

	public CalendarRowView(Context context, AttributeSet attrs, boolean isHeader) {
		super(context, attrs);
		this.isHeader = isHeader;
		init();
	}

	// 初始化控件
	private void init() {
		for (int i = 0; i < 7; i++) {
			CalendarCellView cell = new CalendarCellView(getContext(), isHeader);
			addView(cell);
		}

		if (isHeader) {

			Locale locale = Locale.getDefault();
			// Setting DAY_OF_WEEK past 7 relies on lenient Calendar wrapping. For example, a
			// Monday-first locale sets 2 through 8, and 8 formats as Sunday.
			SimpleDateFormat format = new SimpleDateFormat("EEE", locale);
			Calendar cal = Calendar.getInstance(locale);
			int firstDayOfTheWeek = cal.getFirstDayOfWeek();
			for (int offset = 0; offset < 7; offset++) {
				cal.set(Calendar.DAY_OF_WEEK, firstDayOfTheWeek + offset);
				CalendarCellView cellView = (CalendarCellView) getChildAt(offset);
				cellView.setText(format.format(cal.getTime()));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (oldWidth != measuredWidth || oldHeight != measuredHeight) {
			oldWidth = measuredWidth;
			oldHeight = measuredHeight;

			// For example, a width of 700 with no padding gives cellSize 100. Grid cells are then
			// square at 100 by 100, while header cells may be up to 100 tall.
			cellSize = (measuredWidth - getPaddingLeft() - getPaddingRight()) / 7;
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			int childHeightMeasureSpec = childWidthMeasureSpec;
			if (isHeader) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST);
			}

			int maxHeight = 0;
			for (int i = 0, count = getChildCount(); i < count; i++) {
				View child = getChildAt(i);
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				if (child.getMeasuredHeight() > maxHeight) {
					maxHeight = child.getMeasuredHeight();
				}
			}

			// The row is as tall as its tallest cell plus vertical padding.
			measuredHeight = maxHeight + getPaddingTop() + getPaddingBottom();

			setMeasuredDimension(measuredWidth, measuredHeight);

		} else {
			// The size is unchanged, so the earlier measurement is reused without measuring
			// children.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int offsetHeight = b - t;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Cells are placed at multiples of cellSize after the left padding. For example, a
			// cellSize of 102 and no padding puts cell 3 at 306 to 408.
			int leftCord = getPaddingLeft() + i * cellSize;
			int rightCord = leftCord + cellSize;
			child.layout(leftCord, 0, rightCord, offsetHeight);
		}
	}

}
