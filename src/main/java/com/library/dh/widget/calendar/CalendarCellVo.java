/*
 * Plain data for one calendar cell: its date, display text and four display flags, each with a
 * getter and setter that store values as given.
 */
package com.library.dh.widget.calendar;

import java.util.Calendar;

/**
 * 日历单元格数据
 */
public class CalendarCellVo {

	private Calendar calendar;
	private String displayName;
	private boolean currentMonth;
	private boolean today;
	private boolean selected;
	private boolean highlighted;

	/**
	 * 复制一个单元格, 日历也一并复制
	 */
	public static CalendarCellVo newInstanse(CalendarCellVo cell) {
		CalendarCellVo copy = new CalendarCellVo();
		// Calendar is mutable, so the copy gets its own clone and changing the copy's date leaves
		// the source cell untouched. The other fields are strings or primitives, so plain
		// assignment suffices.
		copy.calendar = cell.calendar == null ? null : (Calendar) cell.calendar.clone();
		copy.displayName = cell.displayName;
		copy.currentMonth = cell.currentMonth;
		copy.today = cell.today;
		copy.selected = cell.selected;
		copy.highlighted = cell.highlighted;
		return copy;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Stores the given Calendar itself, not a copy, so later changes made through the caller's
	 * reference show up here.
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isCurrentMonth() {
		return currentMonth;
	}

	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
