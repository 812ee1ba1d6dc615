/*
 * Extends TabViewPager so callers can get the list on the page currently shown, looked up through
 * the content adapter.
 */
package com.td.kdmengtafang.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.library.dh.widget.tabs.TabViewPager;
import com.td.kdmengtafang.adapter.HomeTabsContentAdapter;

/**
 * 首页 tab + 内容页，可取得当前页的列表
 */
public class HomeTabViewPager extends TabViewPager {

	public HomeTabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 当前页的列表，内容页尚未建立时为 null
	 */
	public ListView getCurrentListView() {
		PagerAdapter adapter = mContent.getAdapter();
		// A null or different adapter fails instanceof, so null is returned instead of a
		// ClassCastException.
		if (adapter instanceof HomeTabsContentAdapter) {
			return ((HomeTabsContentAdapter) adapter).getViewAtPosition(mContent.getCurrentItem());
		}
		return null;
	}
}
