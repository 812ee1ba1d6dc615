/*
 * Wraps the inflated fragment_main_home layout in the pull-to-refresh base and allows a pull only
 * when the ListView currently shown by the HomeTabViewPager inside it is at the matching edge.
 * Each check looks that list up again, so the tab in view decides, and a missing, empty or not yet
 * laid out list counts as being at the edge.
 */
package com.td.kdmengtafang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.library.dh.widget.ptr.PullToRefreshBase;
import com.td.kdmengtafang.R;

/**
 * 首页下拉/上拉刷新：内容为 fragment_main_home（广告 + tab 内容页），当前列表到顶可下拉，到底可上拉
 */
public class PullToRefreshHomeView extends PullToRefreshBase<View> {

	public PullToRefreshHomeView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.fragment_main_home, null);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getCurrentListView();
		// 无列表、空列表或尚未布局时视为到顶
		if (lv == null || lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		// With a top padding of 8, a first child at top 8 allows the pull, while one at top 3 has
		// scrolled and does not.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getCurrentListView();
		if (lv == null || lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	/**
	 * 手动刷新：显示刷新头并回调下拉刷新
	 */
	public void manualRefresh() {
		setRefreshing();
	}

	private ListView getCurrentListView() {
		HomeTabViewPager vp = (HomeTabViewPager) getRefreshableView().findViewById(R.id.tabsvp);
		return vp == null ? null : vp.getCurrentListView();
	}
}
