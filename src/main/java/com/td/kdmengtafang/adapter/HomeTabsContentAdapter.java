/*
 * Pages one ListView per tab, keyed by position in a SparseArray, each backed by its own list
 * adapter. initTabs replaces all ListViews, and getItemPosition then drops pages that still hold
 * the old ones. instantiateItem creates a missing ListView on demand and refills it from the cache
 * for the tab at the same position in the tab adapter. Scroll-idle events of every list go to one
 * optional listener.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.td.kdmengtafang.R;

public class HomeTabsContentAdapter extends PagerAdapter {
	private Context context;
	private SparseArray<ListView> mLvArr;
	private HomeTabsAdapter mTabsAdapter;
	
	private onContentLvScorllListener listener = null;
	
	public HomeTabsContentAdapter(Context context, HomeTabsAdapter tabAdapter) {
		
		this.context = context;
		this.mTabsAdapter = tabAdapter;
		
		mLvArr = new SparseArray<ListView>();
	}
	
	
	/**
	 * count must not exceed the tab adapter's count, since instantiateItem reads the tab at each
	 * position it shows.
	 */
	public void initTabs(int count) {
		mLvArr.clear();
		for (int i = 0; i < count; i++) {
			ListView mLv = generateTempleLv();
			mLvArr.put(i, mLv);
		}
		notifyDataSetChanged();
	}
	
	public void setListener(onContentLvScorllListener listener) {
		this.listener = listener;
	}
	
	public interface onContentLvScorllListener {
		public void onScrollIdle(AbsListView view);
	}
	
	/**
	 * 获取指定位置的listview
	 * @param position
	 * @return
	 */
	public ListView getViewAtPosition(int position) {
		return mLvArr.get(position);
	}
	
	@Override
	public int getCount() {
		return mLvArr == null ? 0 : mLvArr.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A page whose ListView initTabs dropped is removed, so the pager shows the new one.
	 */
	@Override
	public int getItemPosition(Object object) {
		return mLvArr.indexOfValue((ListView) object) < 0 ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListView mLv = mLvArr.get(position);
		if (mLv == null) {
			mLv = generateTempleLv();
			mLvArr.put(position, mLv);
		}
		// The ListView's id is set to its page index.
		mLv.setId(position);
		HomeTabsListAdapter adapter = (HomeTabsListAdapter) mLv.getAdapter();
		// Reloaded from the cache every time the page is shown, so a revisited page shows the last
		// cached items for that tab.
		adapter.initItemsFromCache(mTabsAdapter.getItem(position).getIdentifier());
		container.addView(mLv);
		return mLv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ListView mLv = (ListView) object;
		// The ListView stays in mLvArr, so it is reused with its adapter when the page comes back.
		container.removeView(mLv);
	}
	
	private ListView generateTempleLv() {
		ListView mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		HomeTabsListAdapter adapter = new HomeTabsListAdapter(context);
		mLv.setAdapter(adapter);
		mLv.setBackgroundResource(R.color.color_main_light_bg);
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// The listener field is read at scroll time, so one set after the ListViews
					// exist still applies to all of them.
					if (listener != null) {
						listener.onScrollIdle(view);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		return mLv;
	}
}
