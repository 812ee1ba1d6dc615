/*
 * Draws a month as a grid of up to six seven-day rows of cell views. It builds each month's cell
 * data on demand, caches it, and applies selection and highlight marks to it. getMonthArr stores a
 * month's cell data under a year-month key, so marks set on those objects survive paging away and
 * back until they are reset. refreshCalendar copies the shown month's data into the row and cell
 * views and hides unused rows; setCalendarDate, paging, clearing and the posted mark runnables all
 * end in it. Measuring records a half-pixel margin in actualRect, which layout and divider drawing
 * both read.
 */
package com.library.dh.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.google.common.base.Optional;
import com.library.dh.R;
import com.library.dh.utils.DateUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日历表格View
 * 
 */
public class CalendarGridView extends ViewGroup implements View.OnClickListener {

	// 日历最大行
	public static int MAX_ROWS = 6;
	// 日历最大列
	public static int MAX_COLUMNS = 7;
	// 更新选中
	private final int UPDATE_SELECT = 1;
	// 更新高亮
	private final int UPDATE_HIGHLIGHT = 2;

	// 绘制调整数
	private float FLOAT_FUDGE = 0.5f;

	// 画笔
	private final Paint paint;
	// 实际大小
	private RectF actualRect = new RectF();
	// 展示的日历
	private Calendar showCalendar;
	// 月数组集合
	private Map<String, CalendarCellVo[][]> dates = new HashMap<String, CalendarCellVo[][]>();
	// 选择数据
	private Set<CalendarCellVo> selectSet = new HashSet<CalendarCellVo>();
	// 高亮数据
	private Set<CalendarCellVo> highlightSet = new HashSet<CalendarCellVo>();
	// 选择Runable
	private DataRunable selectRunable = null;
	// 高亮Runable
	private DataRunable highlightRunable = null;

	// 监听
	private onCalendarListener listener;
	// 是否自动翻页
	private boolean autoPage = false;

	/**
	 * Only the divider colour is read from the attrs, defaulting to opaque grey; the attrs are not
	 * passed to super, so the view itself takes nothing else from them.
	 */
	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
		int dividerColor = ta.getColor(R.styleable.CalendarView_dividerColor, 0xFF888888);
		paint.setColor(dividerColor);
		ta.recycle();

		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// The six rows are created once and reused, and refreshCalendar only toggles their
		// visibility. Child index therefore equals the week row in every month array.
		for (int i = 0; i < MAX_ROWS; i++) {
			addView(new CalendarRowView(getContext()));
		}

		// One runnable per mark kind is kept for the view's life, so the reset methods can cancel
		// a posted update that has not yet run with removeCallbacks.
		selectRunable = new DataRunable(UPDATE_SELECT);
		highlightRunable = new DataRunable(UPDATE_HIGHLIGHT);
	}

	/**
	 * 获取画笔
	 * 
	 * @return
	 */
	public Paint getPaint() {
		// CalendarView borrows this paint to draw its own top divider in the same colour.
		return paint;
	}

	/**
	 * 测量尺寸
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		@SuppressWarnings("unused")
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// Cells are square: each row gets the full width and a height of one column width. For
		// example, a width of 705 gives cellSize 100 and trims the width to 700.
		int cellSize = width / MAX_COLUMNS;
		width -= width % MAX_COLUMNS;

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);

		// Rows that refreshCalendar set to GONE are neither measured nor counted, so a five-week
		// month is one row shorter than a six-week one.
		int totalHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
				totalHeight += child.getMeasuredHeight();
			}
		}

		// A one-pixel margin (2 * FLOAT_FUDGE) is kept on each side for the outer dividers.
		// Continuing the example, six 100px rows give 702 by 602, with actualRect running from
		// (1,1) to (701,601).
		width += 4 * FLOAT_FUDGE;
		totalHeight += 4 * FLOAT_FUDGE;
		actualRect.left = 2 * FLOAT_FUDGE;
		actualRect.right = width - 2 * FLOAT_FUDGE;
		actualRect.top = 2 * FLOAT_FUDGE;
		actualRect.bottom = totalHeight - 2 * FLOAT_FUDGE;
		setMeasuredDimension(width, totalHeight);
	}

	/**
	 * 设置尺寸和位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows are stacked in child order from the top of actualRect, each spanning its full
		// width.
		int y = (int) actualRect.top;
		int x = (int) actualRect.left;
		int w = (int) actualRect.right;
		for (int i = 0, c = getChildCount(); i < c; i++) {
			View child = getChildAt(i);
			final int h = child.getMeasuredHeight();
			child.layout(x, y, w, y + h);
			y += h;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so the dividers land on top. This adds the outer top and left lines
		// plus a vertical line at each cell's right edge. Those edges are taken from the first row
		// because every row splits its width the same way.
		super.dispatchDraw(canvas);

		float left = actualRect.left - FLOAT_FUDGE;
		float right = actualRect.right + FLOAT_FUDGE;
		float top = actualRect.top + FLOAT_FUDGE;
		float bottom = actualRect.bottom - FLOAT_FUDGE;
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		ViewGroup row = (ViewGroup) getChildAt(0);
		for (int i = 0, columnNum = row.getChildCount(); i < columnNum; i++) {
			View child = row.getChildAt(i);
			float x = child.getRight() + FLOAT_FUDGE;
			canvas.drawLine(x, top, x, bottom, paint);
		}
	}

	/**
	 * 绘制子视图底部的分割线
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

		// Each row gets its bottom divider after the row itself is drawn; with dispatchDraw this
		// completes the grid lines.
		boolean drawChild = super.drawChild(canvas, child, drawingTime);

		float left = child.getLeft() + FLOAT_FUDGE;
		float right = child.getRight() - FLOAT_FUDGE;
		float bottom = child.getBottom() - FLOAT_FUDGE;
		canvas.drawLine(left, bottom, right, bottom, paint);
		return drawChild;
	}

	/**
	 * 获得某月的日历二维数组
	 * 
	 * @param calendar
	 * @return
	 */
	private Optional<CalendarCellVo[][]> getMonthArr(Calendar calendar) {
		// A null calendar yields absent, which makes refreshCalendar leave the views unchanged.
		if (calendar == null) {
			return Optional.absent();
		} else {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int monthSequence = month + 1;
			Calendar today = Calendar.getInstance();

			// The key uses the 1-based month, so a March calendar gives year-3. Each month's array
			// is built at most once per view and then reused, including its selected and
			// highlighted flags.
			String key = year + "-" + monthSequence;
			CalendarCellVo[][] monthArr = dates.get(key);
			// 缓存没找到则重新创建
			if (monthArr == null) {
				// 求出某月最多有的行数存入列表
				List<CalendarCellVo[]> rowsList = new ArrayList<CalendarCellVo[]>();
				// Whole rows of seven consecutive days are added from the returned start day while
				// the loop condition holds, so the last row may run into the next month.
				Calendar start = DateUtils.getInstanse().getFirstDayOfMonthWithPreMonth(year, monthSequence);
				while ((start.get(Calendar.MONTH) <= month || start.get(Calendar.YEAR) < year)
						&& start.get(Calendar.YEAR) <= year) {
					CalendarCellVo[] row = new CalendarCellVo[MAX_COLUMNS];
					for (int i = 0; i < MAX_COLUMNS; i++) {
						CalendarCellVo cell = new CalendarCellVo();
						// Each cell gets its own clone because start keeps advancing. The today
						// flag is fixed when the month is first built and cached.
						cell.setCalendar((Calendar) start.clone());
						cell.setCurrentMonth(start.get(Calendar.MONTH) == month);
						cell.setToday(DateUtils.getInstanse().sameDate(today, start, Calendar.DAY_OF_MONTH));
						cell.setDisplayName(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
						row[i] = cell;
						start.add(Calendar.DATE, 1);
					}
					rowsList.add(row);
				}

				// Array.newInstance makes an exact rows-by-seven array, e.g. 5 by 7 for a
				// five-week month. toArray then fills it in place, replacing its inner arrays with
				// the built rows.
				int arrLen[] = { rowsList.size(), MAX_COLUMNS };
				monthArr = (CalendarCellVo[][]) Array.newInstance(CalendarCellVo.class, arrLen);
				rowsList.toArray(monthArr);
				dates.put(key, monthArr);
			}
			return Optional.fromNullable(monthArr);
		}
	}

	/**
	 * 刷新日历
	 */
	private void refreshCalendar() {
		// Binds the shown month to the fixed row views. Rows past the month's length are hidden.
		// Each visible cell view gets its text, state flags, a tag built from its cell data for
		// onClick, and this view as click listener.
		Optional<CalendarCellVo[][]> op = getMonthArr(showCalendar);
		if (op.isPresent()) {
			CalendarCellVo[][] month = op.get();
			final int monthMaxRow = month.length;
			for (int rowIndex = 0; rowIndex < MAX_ROWS; rowIndex++) {
				ViewGroup row = (ViewGroup) getChildAt(rowIndex);
				row.setVisibility(rowIndex < monthMaxRow ? View.VISIBLE : View.GONE);
				if (row.getVisibility() == View.VISIBLE) {
					CalendarCellVo[] rowDatas = month[rowIndex];
					for (int columnIndex = 0; columnIndex < MAX_COLUMNS; columnIndex++) {
						CalendarCellView cell = (CalendarCellView) row.getChildAt(columnIndex);
						cell.setText(rowDatas[columnIndex].getDisplayName());
						cell.setToday(rowDatas[columnIndex].isToday());
						cell.setCurrentMonth(rowDatas[columnIndex].isCurrentMonth());
						cell.setSelected(rowDatas[columnIndex].isSelected());
						cell.setHighlighted(rowDatas[columnIndex].isHighlighted());
						cell.setTag(CalendarCellVo.newInstanse(rowDatas[columnIndex]));
						cell.setOnClickListener(this);
					}
				}
			}
			// The row count can differ between months, so a new layout pass is requested to resize
			// the grid.
			requestLayout();
		}
	}

	/**
	 * 开启点击自动翻页功能
	 */
	public void enableAutoPage() {
		autoPage = true;
	}

	/**
	 * 关闭点击自动翻页功能
	 */
	public void disableAutoPage() {
		autoPage = false;
	}

	/**
	 * 翻到上页
	 */
	public void preMonth() {
		// showCalendar is the object passed to setCalendarDate, not a copy, so paging changes the
		// caller's instance too. The listener gets a clone before the views refresh.
		showCalendar.add(Calendar.MONTH, -1);
		if (listener != null) {
			listener.beforeRefreshCalendar((Calendar) showCalendar.clone());
		}
		refreshCalendar();
		this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate_show_top_to_bottom));
	}

	/**
	 * 设置当前日历展示的时间
	 * 
	 * @param date
	 */
	public void setCalendarDate(Calendar date) {
		// Marks are cleared and pending mark updates cancelled before the refresh, so the new
		// month shows none. Flags on other cached months are reset too, because the sets hold
		// those cell objects.
		this.showCalendar = date;
		if (listener != null) {
			listener.beforeRefreshCalendar((Calendar) showCalendar.clone());
		}
		// 清除已有的标记
		resetHighlight();
		resetSelect();
		refreshCalendar();
	}

	/**
	 * 跳转到下页
	 */
	public void nextMonth() {
		// Same order as preMonth, one month forward, with the opposite slide animation.
		showCalendar.add(Calendar.MONTH, 1);
		if (listener != null) {
			listener.beforeRefreshCalendar((Calendar) showCalendar.clone());
		}
		refreshCalendar();
		this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate_show_bottom_to_top));
	}

	/**
	 * 获取当前展示的日历
	 * 
	 * @return
	 */
	public Calendar getNowShowCalendar() {
		// A clone is returned, so callers cannot move the shown month through it.
		return (Calendar) showCalendar.clone();
	}

	@Override
	public void onClick(View v) {
		// The tag comes from refreshCalendar, and the month offset between the clicked cell and
		// the shown month decides the action. With auto paging on, a positive offset pages forward
		// and a negative one back, without calling the listener. Otherwise, including offset 0,
		// onCellClick receives the cell data. An absent offset does nothing.
		CalendarCellVo cellVO = (CalendarCellVo) v.getTag();
		Optional<Integer> op = DateUtils.getInstanse().betweenDate(cellVO.getCalendar(), showCalendar, Calendar.MONTH);
		if (op.isPresent()) {
			int offset = op.get();
			// 如果是启用了自动翻页功能
			if (autoPage && offset > 0) {
				nextMonth();
			} else if (autoPage && offset < 0) {
				preMonth();
			}
			// 如果没启用自动翻页则直接调用回调
			else if (listener != null) {
				listener.onCellClick(cellVO);
			}
		}

	}

	/**
	 * 标记日期
	 * 
	 * @param selects
	 */
	public void selectDates(Collection<Date> selects) {
		// A null collection is ignored and existing marks stay. Otherwise old selections and any
		// pending select update are dropped, and selectRunable applies the new dates on a later
		// pass of the view's message queue.
		if (selects != null) {
			resetSelect();
			selectRunable.setDates(selects);
			this.post(selectRunable);
		}
	}

	/**
	 * 高亮日期
	 * 
	 * @param highlights
	 */
	public void highlightDates(Collection<Date> highlights) {
		// Works like selectDates, but on the highlight flags and set.
		if (highlights != null) {
			resetHighlight();
			highlightRunable.setDates(highlights);
			this.post(highlightRunable);
		}
	}

	/**
	 * 清除所有选择标记
	 */
	public void clearSelectDates() {
		// resetSelect only changes data, so the refresh is needed for the cells to show it.
		resetSelect();
		refreshCalendar();
	}

	/**
	 * 清除高亮
	 */
	public void clearHighlightDates() {
		resetHighlight();
		refreshCalendar();
	}

	/**
	 * 重置选择标记
	 */
	private void resetSelect() {
		// Cancelling first stops a posted update from marking dates after this reset. Every cell
		// in the set is unmarked, whatever month it belongs to.
		this.removeCallbacks(selectRunable);
		for (Iterator<CalendarCellVo> iter = selectSet.iterator(); iter.hasNext();) {
			CalendarCellVo cell = iter.next();
			cell.setSelected(false);
		}
		selectSet.clear();
	}

	/**
	 * 重置高亮
	 */
	private void resetHighlight() {
		// Same steps as resetSelect, applied to highlights.
		this.removeCallbacks(highlightRunable);
		for (Iterator<CalendarCellVo> iter = highlightSet.iterator(); iter.hasNext();) {
			CalendarCellVo cell = iter.next();
			cell.setHighlighted(false);
		}
		highlightSet.clear();
	}

	/**
	 * 监听
	 * 
	 * @param listener
	 */
	public void setCalendarListener(onCalendarListener listener) {
		this.listener = listener;
	}

	/**
	 * 日历数据操作Runable
	 * 
	 */
	private class DataRunable implements Runnable {
		/**
		 * Only a reference to the caller's collection is kept and read when run executes. Because
		 * one instance is reused, a later setDates replaces the dates of an update that has not
		 * run yet.
		 */
		private Collection<Date> dates;
		private int update = 0;

		public DataRunable(int update) {
			this.update = update;
		};

		public void setDates(Collection<Date> dates) {
			this.dates = dates;
		}

		@Override
		public void run() {
			// Each date builds or fetches its own month's array, so dates outside the shown month
			// are marked too and appear when that month is shown. A single refresh follows all the
			// dates.
			Iterator<Date> iter = dates.iterator();
			Calendar calendar = Calendar.getInstance();
			if (iter != null) {
				while (iter.hasNext()) {
					Date date = iter.next();
					calendar.setTime(date);
					Optional<CalendarCellVo[][]> months = getMonthArr(calendar);
					if (months.isPresent()) {
						// Row and column come from the day offset to the grid's first day (the week's
						// first day on or before the 1st). For example, an offset of 9 maps to row 1,
						// column 2.
						Calendar firstDayOfMonth = DateUtils.getInstanse().getFirstDayOfMonth(calendar);
						Optional<Integer> offset = DateUtils.getInstanse().betweenDate(firstDayOfMonth, calendar, Calendar.DAY_OF_YEAR);
						if (offset.isPresent()) {
							// A grid that starts in the previous December counts that year's days too.
							int offsetValue = Math.abs(offset.get() - (firstDayOfMonth.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)
									? firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_YEAR) : 0));
							int row = offsetValue / MAX_COLUMNS;
							int column = offsetValue % MAX_COLUMNS;
							CalendarCellVo[][] monthValue = months.get();
							// The cell object also goes into the set so that the reset methods can
							// unmark it later.
							if (update == UPDATE_SELECT) {
								selectSet.add(monthValue[row][column]);
								monthValue[row][column].setSelected(true);
							} else if (update == UPDATE_HIGHLIGHT) {
								highlightSet.add(monthValue[row][column]);
								monthValue[row][column].setHighlighted(true);
							}
						}

					}
				}
				refreshCalendar();
			}
		}
	}

	/**
	 * 日历控件事件监听
	 * 
	 */
	public interface onCalendarListener {

		/**
		 * 点击了某一个日历
		 */
		void onCellClick(CalendarCellVo cellVo);

		/**
		 * 刷新前的回调
		 * 
		 * @param showCalendar
		 */
		void beforeRefreshCalendar(Calendar showCalendar);
	}
}
