/*
 * Calendar helpers for month grids and a time picker dialog. getFirstDayOfMonth returns the first
 * of a month, optionally moved back to the start of its week so a grid can open with the previous
 * month's last days; all its overloads end in the Calendar version. sameDate and betweenDate
 * compare two calendars at a chosen unit. The createTimePickerDialog overloads fill in defaults or
 * resolve resource ids. The String version then builds the dialog and returns the builder without
 * showing it.
 */
package com.library.dh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.google.common.base.Optional;
import com.library.dh.R;

import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    private static DateUtils INSTANSE = null;

    public static DateUtils getInstanse() {
        if (INSTANSE == null)
            INSTANSE = new DateUtils();
        return INSTANSE;
    }

    public Calendar getFirstDayOfMonth(Calendar monthOfDay,
                                       boolean isBeginningOfMonday) {
        if (monthOfDay != null) {
            // A copy is changed, so the caller's calendar stays as it was; a null input returns
            // null.
            monthOfDay = (Calendar) monthOfDay.clone();
            // clear day.
            monthOfDay.set(Calendar.DATE, 1);

            // 以本地每周第一天为起点, 向前补齐上月的日期
            if (isBeginningOfMonday) {
                // The week start is the calendar's own first day of week, whichever day that is,
                // and the offset is kept in -6..0. With a Monday-first week (2) and a month
                // starting on Sunday (1), 2 - 1 = 1 is positive, so it becomes -6, the Monday
                // before. With a Sunday-first week (1) and a Wednesday start (4), the offset is
                // -3.
                int firstDayOfMonthInWeek = monthOfDay.get(Calendar.DAY_OF_WEEK);
                int offset = monthOfDay.getFirstDayOfWeek()
                        - firstDayOfMonthInWeek;
                if (offset > 0) {
                    offset -= 7;
                }
                monthOfDay.add(Calendar.DATE, offset);
            }
        }
        return monthOfDay;
    }

    public Calendar getFirstDayOfMonth(Calendar monthOfDay) {
        return getFirstDayOfMonth(monthOfDay, true);
    }

    /**
     * Month is 1-based here, so month 3 becomes Calendar.MONTH 2, March, and the week is filled
     * back into the previous month.
     */
    public Calendar getFirstDayOfMonthWithPreMonth(int year, int month) {
        return getFirstDayOfMonth(year, month, true);
    }

    public Calendar getFirstDayOfMonth(int year, int month,
                                       boolean isBeginningOfMonday) {
        // Other fields come from the current moment; the day is reset to 1 by the Calendar
        // overload, while the time of day is kept.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1); // Calendar months are zero-based.
        return getFirstDayOfMonth(calendar, isBeginningOfMonday);
    }

    /**
     * Checks are cumulative: YEAR compares the year, MONTH year and month, DATE all three; any
     * other cellType gives false, and time of day is never compared.
     */
    public boolean sameDate(Calendar left, Calendar right,
                            int cellType) {
        int y = left.get(Calendar.YEAR) - right.get(Calendar.YEAR);
        int m = left.get(Calendar.MONTH) - right.get(Calendar.MONTH);
        int d = left.get(Calendar.DATE) - right.get(Calendar.DATE);
        return cellType == Calendar.YEAR ? y == 0 : cellType == Calendar.MONTH ? y == 0 && m == 0
                : cellType == Calendar.DATE && y == 0 && m == 0 && d == 0;
    }

    /**
     * Each result is left minus right, and months add 12 per year. For example, left in February
     * and right in the previous November gives y = 1 and m = 1 - 10 + 12 = 3. Days use only the
     * DAY_OF_YEAR difference and are asked for with Calendar.DAY_OF_YEAR, not DATE; other units
     * give absent.
     */
    public Optional<Integer> betweenDate(Calendar left, Calendar right,
                                         int cellType) {
        int y = left.get(Calendar.YEAR) - right.get(Calendar.YEAR);
        int m = left.get(Calendar.MONTH) - right.get(Calendar.MONTH) + y * 12;
        int d = left.get(Calendar.DAY_OF_YEAR) - right.get(Calendar.DAY_OF_YEAR);
        return cellType == Calendar.YEAR ? Optional.of(y) : cellType == Calendar.MONTH ? Optional
                .of(m) : cellType == Calendar.DAY_OF_YEAR ? Optional.of(d)
                : Optional.<Integer>absent();
    }

    public AlertDialog.Builder createTimePickerDialog(Activity activity,
                                                      onTimePickListener OnTimeCallBack) {
        // Defaults are the current time, icon id 0, the library's title string and the platform's
        // ok and no strings.
        return createTimePickerDialog(activity, Calendar.getInstance(), 0,
                R.string.string_timepicker_title, android.R.string.ok,
                android.R.string.no, OnTimeCallBack);
    }

    public AlertDialog.Builder createTimePickerDialog(Activity activity,
                                                      int iconId, int titleId, int positiveTextId, int negativeTextId,
                                                      onTimePickListener OnTimeCallBack) {
        return createTimePickerDialog(activity, Calendar.getInstance(), iconId,
                activity.getString(titleId),
                activity.getString(positiveTextId),
                activity.getString(negativeTextId), OnTimeCallBack);
    }

    public AlertDialog.Builder createTimePickerDialog(Activity activity,
                                                      Calendar calendar, onTimePickListener OnTimeCallBack) {
        return createTimePickerDialog(activity, calendar, 0,
                R.string.string_timepicker_title, android.R.string.ok,
                android.R.string.no, OnTimeCallBack);
    }

    public AlertDialog.Builder createTimePickerDialog(Activity activity,
                                                      Calendar calendar, int iconId, int titleId, int positiveTextId,
                                                      int negativeTextId, onTimePickListener OnTimeCallBack) {
        return createTimePickerDialog(activity, calendar, iconId,
                activity.getString(titleId),
                activity.getString(positiveTextId),
                activity.getString(negativeTextId), OnTimeCallBack);
    }

    public AlertDialog.Builder createTimePickerDialog(Activity activity,
                                                      Calendar calendar, int iconId, String title,
                                                      String positiveText, String negativeText,
                                                      final onTimePickListener callBack) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // A null calendar means now; only its hour and minute seed the picker.
        if (calendar == null)
            calendar = Calendar.getInstance();
        final TimePicker mTimePicker = new TimePicker(activity);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        dialog.setView(mTimePicker);
        dialog.setIcon(iconId);
        dialog.setTitle(title);
        dialog.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The picker is read when the button is pressed, so these are the user's
                        // last choice rather than the starting time.
                        final int mHour = mTimePicker.getCurrentHour();
                        final int mMinute = mTimePicker.getCurrentMinute();
                        if (callBack != null)
                            callBack.onTimeSet(mTimePicker, mHour, mMinute);
                        dialog.cancel();
                    }
                });
        dialog.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // With a null callback either button only closes the dialog.
                        if (callBack != null)
                            callBack.onTimeStop(mTimePicker);
                        dialog.cancel();
                    }
                });
        return dialog;
    }

    /**
     * onTimeSet gets the chosen hour, 0..23 since the picker is 24-hour, and the minute;
     * onTimeStop fires on the negative button.
     */
    public interface onTimePickListener {
        public void onTimeSet(TimePicker mTimePicker, int mHour, int mMinute);

        public void onTimeStop(TimePicker mTimePicker);
    }

}
