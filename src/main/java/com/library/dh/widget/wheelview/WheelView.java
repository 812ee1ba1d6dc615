/*
 * Shows a vertical picker whose vertical LinearLayout child holds one row per index around
 * currentItem. onLayout shifts that strip so the current row sits in the middle band, moved by
 * scrollingOffset during a drag. Touch moves go to doScroll, which turns whole row heights of
 * offset into index steps through setCurrentItem; on release justify snaps and zeroes the offset.
 * setCurrentItem, like the adapter's data observer, clamps the index and calls buildItems.
 */
package com.library.dh.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.library.dh.R;
import com.library.dh.widget.wheelview.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: 显示当前条目及其上下的条目, 上下拖动改变当前条目, 松手时对齐到最近的条目
 */
public class WheelView extends ViewGroup {

	// 默认可见条目数 (奇数, 当前条目在正中)
	private static final int DEF_VISIBLE_ITEMS = 5;
	// 没有条目可测量时的条目高度(dp)
	private static final int DEF_ITEM_HEIGHT_DP = 40;

	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int currentItem = 0;
	private int itemHeight = 0;
	// 拖动中相对当前条目的偏移, 绝对值小于一个条目的高度
	private int scrollingOffset = 0;
	private float lastTouchY;

	private WheelViewAdapter viewAdapter;
	private final LinearLayout itemsLayout;
	private final Drawable centerDrawable;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	/**
	 * Registered on the current adapter. When the data shrinks below currentItem it moves to the
	 * last index before rebuilding; for example, count dropping to 3 with currentItem 7 selects 2.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getItemsCount();
			if (count > 0 && currentItem >= count) {
				setCurrentItem(count - 1);
			}
			buildItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		setWillNotDraw(false);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		scrollingOffset = 0;
		buildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目, 超出范围的值取最近的条目; 改变时通知监听 (旧值, 新值)
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamps the index, so with 10 items -3 becomes 0 and 12 becomes 9. Listeners and the
		// rebuild run only when the clamped index differs.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			buildItems();
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 重建可见条目: 当前条目上下各 visibleItems/2 个, 再多一个供拖动时露出
	 */
	private void buildItems() {
		itemsLayout.removeAllViews();
		// One extra row on each side. With 5 visible rows half is 3, so 7 rows are built for
		// currentItem-3 to currentItem+3. Out-of-range rows use the adapter's empty item, or a
		// blank View when that is null.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			if (viewAdapter != null) {
				view = i >= 0 && i < getItemsCount() ? viewAdapter.getItem(i, null, itemsLayout)
						: viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getItemHeight()));
		}
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		// A measured height stays cached for the life of the view, including across
		// setViewAdapter.
		if (itemHeight == 0) {
			// 以第一个条目的自然高度为准
			if (viewAdapter != null && getItemsCount() > 0) {
				View item = viewAdapter.getItem(0, null, itemsLayout);
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
			// When nothing can be measured, the 40dp default is returned but not cached, so the
			// next call measures again; at density 2.0 that is 80 pixels.
			if (itemHeight == 0) {
				return Math.round(DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Asks for visibleItems rows, e.g. 5 x 40 = 200 pixels, which resolveSize replaces with or
		// caps at the parent's limit.
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 当前条目居中, 加上拖动偏移
		int half = visibleItems / 2 + 1;
		// With 5 rows of height h in a 5h-tall view, top is 2h - 3h = -h, so the fourth built row
		// (the current one) lands at 2h, the middle band.
		int top = (b - t - getItemHeight()) / 2 - half * getItemHeight() + scrollingOffset;
		itemsLayout.layout(0, top, r - l, top + itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the highlight is painted over the rows.
		super.dispatchDraw(canvas);
		// 中间的选中框
		int top = (getHeight() - getItemHeight()) / 2;
		centerDrawable.setBounds(0, top, getWidth(), top + getItemHeight());
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(Math.round(event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		// Consuming DOWN as well is what makes the later MOVE and UP events arrive here.
		return true;
	}

	/**
	 * 手指向下拖动时条目下移, 当前条目变为上面的条目; 每移过一个条目高度改变一次
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int height = getItemHeight();
		// Integer division truncates toward zero. With h=40, an offset of 55 gives 1 step to the
		// previous index and leaves 15; -55 gives a step to the next index.
		int steps = scrollingOffset / height;
		int target = currentItem - steps;
		int count = getItemsCount();
		// Steps are cut at the ends. currentItem 0 dragged down by 55 gets steps 0, and the check
		// below then zeroes the offset so the strip never slides past the first row.
		if (target < 0) {
			steps = currentItem;
			target = 0;
		} else if (target >= count) {
			steps = currentItem - count + 1;
			target = count - 1;
		}
		scrollingOffset -= steps * height;
		// 到头后不再继续偏移
		if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		setCurrentItem(target);
		requestLayout();
	}

	/**
	 * 松手后对齐: 偏移超过半个条目时移到相邻条目
	 */
	private void justify() {
		int height = getItemHeight();
		// With h=40, an offset of 25 exceeds 20 and selects the previous row, while 15 just snaps
		// back.
		if (scrollingOffset > height / 2) {
			scrollingOffset = 0;
			setCurrentItem(currentItem - 1);
		} else if (scrollingOffset < -height / 2) {
			scrollingOffset = 0;
			setCurrentItem(currentItem + 1);
		}
		scrollingOffset = 0;
		requestLayout();
	}
}
