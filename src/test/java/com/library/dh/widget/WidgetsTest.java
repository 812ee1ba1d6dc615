/*
 * Robolectric tests that put the library's custom widgets in a live activity and check child
 * positions, selection state, timer-driven paging, drawing and listener calls. Each test builds a
 * widget, feeds it adapters made by views() or pages(), and attaches it with show(), which idles
 * the main looper so layout has run before anything is read. Listeners append to the shared events
 * list, so a single toString comparison checks both which callbacks fired and their order. The
 * offered field caps what views() adapters report, which lets a test shrink an adapter that is
 * already in use.
 */
package com.library.dh.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.library.dh.widget.indicator.IndicatorLayout;
import com.library.dh.widget.tabs.TabViewPager;
import com.library.dh.widget.textview.ScaleTextView;
import com.library.dh.widget.tabs.TabViewPagerListener;
import com.library.dh.widget.viewgroup.WrapLayout;
import com.library.dh.widget.wheelview.OnWheelChangedListener;
import com.library.dh.widget.wheelview.WheelView;
import com.library.dh.widget.wheelview.adapter.AbstractWheelTextAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

	/**
	 * Set by setUp before every test; each widget, page and item view uses it as context.
	 */
	private Activity activity;
	/**
	 * Callbacks add short strings such as "click 2" or "0>1"; tests compare the whole list, such
	 * as "[tab 2, tab 1]".
	 */
	private final List<String> events = new ArrayList<String>();
	/** How many of their views the adapters from views() offer. */
	private int offered = Integer.MAX_VALUE;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so content set later is
		// laid out in a visible window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View v, int w, int h) {
		// The exact width (and height, when not WRAP_CONTENT) set here is what the row and cell
		// arithmetic in the tests relies on.
		activity.setContentView(v, new ViewGroup.LayoutParams(w, h));
		// Runs the queued layout pass and posted work; before this, getLeft, getTop and getHeight
		// of children still read 0.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text views of the given widths, 40 px high. */
	private BaseAdapter views(final int... widths) {
		return new BaseAdapter() {
			// With offered at Integer.MAX_VALUE every width is offered; after offered = 2 and
			// notifyDataSetChanged, an adapter built on three widths reports 2.
			public int getCount() { return Math.min(widths.length, offered); }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convert, ViewGroup parent) {
				// Reuses a recycled view when one is passed in; the cast holds because this
				// adapter only creates TextViews.
				TextView tv = convert != null ? (TextView) convert : new TextView(activity);
				tv.setText("tab " + i);
				// Each item asks for its own width and a fixed 40 px height, so every wrapped row
				// in the tests is 40 px tall.
				tv.setLayoutParams(new ViewGroup.LayoutParams(widths[i], 40));
				return tv;
			}
		};
	}

	private PagerAdapter pages(final int count) {
		return new PagerAdapter() {
			public int getCount() { return count; }
			// Identity works because instantiateItem hands back the page view itself as the page's
			// key object.
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public Object instantiateItem(ViewGroup c, int i) {
				TextView tv = new TextView(activity);
				// The adapter must add the page to the container itself; destroyItem undoes this
				// when the pager drops the page.
				c.addView(tv);
				return tv;
			}
			public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
		};
	}

	@Test
	public void wrapLayoutWrapsRowsAndReportsClickedIndex() {
		WrapLayout wrap = new WrapLayout(activity);
		// Four 40 px high items in a 300 px wide layout.
		wrap.setAdapter(views(120, 120, 80, 300));
		wrap.setOnWrapListener(new WrapLayout.OnWrapListener() {
			public void onWrapItemClick(int position) { events.add("click " + position); }
		});
		show(wrap, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 120 + 120 fit; + 80 reaches 300 and wraps; a 300 wide child fills a row of its own
		assertEquals(120, wrap.getChildAt(1).getLeft());
		assertEquals(0, wrap.getChildAt(2).getLeft());
		assertEquals(40, wrap.getChildAt(2).getTop());
		assertEquals(80, wrap.getChildAt(3).getTop());
		// Three rows, 40 px each: children 0 and 1 in the first, child 2 alone in the second (80 +
		// 300 > 300), child 3 in the third, so wrap_content gives 120.
		assertEquals(120, wrap.getHeight());
		// The click on the item view reaches the wrap listener with the adapter position of that
		// item.
		wrap.getChildAt(2).performClick();
		assertEquals("[click 2]", events.toString());

		// padded: the layout keeps the width offered; a first child wider than a row has its own
		WrapLayout padded = new WrapLayout(activity);
		// Padding leaves 280 px for items, so the 300 px child cannot fit a row, yet it still
		// takes row one at top 0.
		padded.setPadding(10, 0, 10, 0);
		padded.setAdapter(views(300, 50));
		show(padded, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		assertEquals(300, padded.getWidth());
		assertEquals(0, padded.getChildAt(0).getTop());
		// The second child starts a new row at the left padding, 10, one row (40 px) down.
		assertEquals(10, padded.getChildAt(1).getLeft());
		assertEquals(40, padded.getChildAt(1).getTop());
	}

	@Test
	public void tabViewPagerKeepsTabAndPageInStep() {
		TabViewPager tvp = new TabViewPager(activity);
		BaseAdapter three = views(60, 60, 60);
		tvp.setTabAdapter(three);
		tvp.setContentAdapter(pages(3));
		tvp.setOnTabViewPagerListener(new TabViewPagerListener() {
			public void onTabItemSelected(int index) { events.add("tab " + index); }
		});
		show(tvp, 320, 400);
		// Child 0 wraps the tab strip, whose children are one view per tab; child 1 is the pager
		// holding the pages.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tvp.getChildAt(0)).getChildAt(0);
		ViewPager pager = (ViewPager) tvp.getChildAt(1);

		// A tab click moves the pager, marks the tab selected and reports "tab 2" to the listener.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());

		// Going the other way, a page change selects the matching tab, clears the old one and
		// reports "tab 1".
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());
		assertEquals("[tab 2, tab 1]", events.toString());

		// a change to fewer tabs leaves none stale; a new adapter builds its own tabs
		offered = 2;
		three.notifyDataSetChanged();
		assertEquals(2, tabs.getChildCount());
		View oldTab = tabs.getChildAt(0);
		tvp.setTabAdapter(views(80, 80));
		assertEquals(2, tabs.getChildCount());
		// Same count as before, but a new adapter gives a different first view rather than keeping
		// the old one.
		assertNotSame(oldTab, tabs.getChildAt(0));
	}

	@Test
	public void indicatorAdvancesAndWrapsToFirstPage() {
		IndicatorLayout indicator = new IndicatorLayout(activity);
		indicator.setAdapter(pages(3));
		// One page every 1000 ms; from page 0 the steps read 1, 2, then wrap to 0, then 1.
		indicator.setDuration(1000);
		show(indicator, 320, 180);
		ViewPager pager = (ViewPager) indicator.getChildAt(0);
		int[] expected = { 1, 2, 0, 1 };
		for (int page : expected) {
			// Advances the paused main looper's clock by 1000 ms, running every message that falls
			// due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(page, pager.getCurrentItem());
		}
		// set again, the duration replaces the running loop: one page an interval
		indicator.setDuration(1000);
		indicator.setDuration(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// From page 1, one step gives 2; had both calls left a loop running, two steps would have
		// wrapped to 0.
		assertEquals(2, pager.getCurrentItem());
		// A duration of 0 stops auto paging: 3000 ms later the page is still 2.
		indicator.setDuration(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(2, pager.getCurrentItem());

		// without auto scroll the dots are drawn from the start, one a page
		IndicatorLayout still = new IndicatorLayout(activity);
		still.setAdapter(pages(4));
		show(still, 320, 180);
		// A canvas with no bitmap; Robolectric's legacy canvas shadow records each draw call made
		// on it.
		Canvas canvas = new Canvas();
		still.getChildAt(1).draw(canvas);
		// Child 1 drew one circle per page: four pages, four circle calls.
		assertEquals(4, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getCirclePaintHistoryCount());
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// One event at x 50 and the given y, with down time and event time both now and no meta
		// state; recycle returns it to the pool afterwards.
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void scaleTextViewGrowsAndRecoloursWhenChecked() {
		ScaleTextView tv = new ScaleTextView(activity);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		tv.setTextColor(Color.BLACK);
		// Takes a color resource id, which the assertions below resolve through the resources.
		tv.setCheckedStateColors(android.R.color.holo_red_dark);
		assertNull(tv.getButtonDrawable());

		tv.setChecked(true);
		// Checked, 20 px grows to 23 px (1.15 times 20) and the color becomes the resolved
		// resource color.
		assertEquals(23f, tv.getTextSize(), 0.01f);
		assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark), tv.getCurrentTextColor());
		tv.setChecked(false);
		// Unchecking restores both the size and the color set before checking.
		assertEquals(20f, tv.getTextSize(), 0.01f);
		assertEquals(Color.BLACK, tv.getCurrentTextColor());

		// declared checked: unchecked it goes back to the declared size
		ScaleTextView declared = new ScaleTextView(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textSize, "20px").addAttribute(android.R.attr.checked, "true").build());
		// Checked from attributes, the view already shows 23 px at construction.
		assertEquals(23f, declared.getTextSize(), 0.01f);
		declared.setChecked(false);
		// Unchecked, it returns to the declared 20 px rather than shrinking 23 px a second time.
		assertEquals(20f, declared.getTextSize(), 0.01f);
	}

	@Test
	public void wheelReportsChangesFromDragAndCode() {
		WheelView wheel = new WheelView(activity);
		wheel.setViewAdapter(new AbstractWheelTextAdapter(activity) {
			public int getItemsCount() { return 10; }
			protected CharSequence getItemText(int index) { return "item " + index; }
		});
		// Logs each change as "old>new", so a drag across two rows shows two entries.
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) { events.add(oldValue + ">" + newValue); }
		});
		show(wheel, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The test takes a fifth of the wheel's height as one row's height.
		int h = wheel.getHeight() / 5;
		assertTrue(h > 0);

		// drag up by a little more than two rows: two steps, then it settles
		touch(wheel, MotionEvent.ACTION_DOWN, 200);
		// Moves up in 5 px steps, then a last move lands exactly 2h + 5 above the start, so the
		// drag crosses two rows: changes 0>1 and 1>2.
		for (int y = 200; y > 200 - 2 * h - 5; y -= 5) touch(wheel, MotionEvent.ACTION_MOVE, y);
		touch(wheel, MotionEvent.ACTION_MOVE, 200 - 2 * h - 5);
		touch(wheel, MotionEvent.ACTION_UP, 200 - 2 * h - 5);
		assertEquals(2, wheel.getCurrentItem());
		// Lets the settling scroll and relayout finish before the item rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// the rows around the current one: the middle one is item 2, above it items 1 and 0
		ViewGroup items = (ViewGroup) wheel.getChildAt(0);
		// The middle row of child 0 shows the current item; two rows above it shows item 0.
		assertEquals("item 2", ((TextView) items.getChildAt(items.getChildCount() / 2)).getText().toString());
		assertEquals("item 0", ((TextView) items.getChildAt(items.getChildCount() / 2 - 2)).getText().toString());

		// more than half a row back down snaps to the row above; code sets and clamps
		touch(wheel, MotionEvent.ACTION_DOWN, 100);
		// Three quarters of a row downwards is past the halfway point, so release snaps one row
		// back: change 2>1.
		touch(wheel, MotionEvent.ACTION_MOVE, 100 + h * 3 / 4);
		touch(wheel, MotionEvent.ACTION_UP, 100 + h * 3 / 4);
		// 42 is beyond the ten items; the wheel clamps it to the last index, giving the change
		// 1>9.
		wheel.setCurrentItem(42);
		assertEquals("[0>1, 1>2, 2>1, 1>9]", events.toString());
	}
}
