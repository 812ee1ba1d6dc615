/*
 * Shows a pull-to-refresh home screen with an auto-scrolling ad strip above a tab bar whose tabs
 * page through news lists. Tab and ad data come from the network and are saved in DBCache under
 * "cache_key_newstype" and "cache_key_ads". The adapters are rebuilt from that cache after each
 * request, whether it succeeded or failed. Pull-down reloads the ads and the current tab's first
 * page, and pull-up appends the next page. Either pull requests the tabs instead when no tab cache
 * exists, and scroll events from the lists decide whether the ad strip is shown.
 */
package com.td.kdmengtafang.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.library.dh.db.DBCache;
import com.library.dh.fragment.BaseV4Fragment;
import com.library.dh.widget.hud.SimpleHUD;
import com.library.dh.widget.indicator.IndicatorLayout;
import com.library.dh.widget.ptr.PullToRefreshBase;
import com.library.dh.widget.tabs.TabViewPagerListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.adapter.HomeAdsAdapter;
import com.td.kdmengtafang.adapter.HomeTabsAdapter;
import com.td.kdmengtafang.adapter.HomeTabsContentAdapter;
import com.td.kdmengtafang.adapter.HomeTabsListAdapter;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;
import com.td.kdmengtafang.widget.HomeTabViewPager;
import com.td.kdmengtafang.widget.PullToRefreshHomeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * topic 首页界面
 * 
 */
public class HomeFragment extends BaseV4Fragment implements PullToRefreshBase.OnRefreshListener2<View>, TabViewPagerListener, HomeTabsContentAdapter.onContentLvScorllListener{
	@ViewInject(R.id.tabsvp)
	private HomeTabViewPager mTabVp;
	@ViewInject(R.id.ind_ads)
	private IndicatorLayout mAdsIndicator;
	private HomeTabsAdapter mTabsAdapter;
	private HomeTabsContentAdapter mContentAdapter;
	private HomeAdsAdapter mAdsAdapter;
	private PullToRefreshHomeView mHomePtrView;
	/**
	 * Index of the selected tab. Both refresh handlers use it to pick which list and which tab
	 * identifier to load.
	 */
	private int currentIndex = 0;

	@Override
	public View onCreateNewView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mHomePtrView = new PullToRefreshHomeView(getActivity(),PullToRefreshBase.Mode.BOTH,PullToRefreshBase.AnimationStyle.FLIP);
		// The view fields are injected from the pull-to-refresh view itself, so it must exist
		// before initAds and initTabs use mAdsIndicator and mTabVp.
		ViewUtils.inject(this, mHomePtrView);
		mHomePtrView.setMode(PullToRefreshBase.Mode.BOTH);
		mHomePtrView.setOnRefreshListener(this);// 设置上拉下拉监听
		mHomePtrView.setScrollingWhileRefreshingEnabled(true);
		
		initAds();
		initTabs();
		return mHomePtrView;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {

	}

	// 初始化广告 并请求更新广告
	private void initAds() {
		mAdsAdapter = new HomeAdsAdapter(getActivity());
		mAdsIndicator.setAdapter(mAdsAdapter);// 设置适配器
		mAdsIndicator.setDuration(3000);// 设置间隔时间
		refreshAds();
	}
	
	// 初始化tab栏以及内容栏
	private void initTabs() {
		mTabsAdapter = new HomeTabsAdapter(getActivity());
		mContentAdapter = new HomeTabsContentAdapter(getActivity(),mTabsAdapter);
		mContentAdapter.setListener(this);
		
		// 设置tab栏以及内容栏的关联 同步两者的滑动
		mTabVp.setTabAdapter(mTabsAdapter);
		mTabVp.setContentAdapter(mContentAdapter);
		mTabVp.setOnTabViewPagerListener(this);
		
		// 先读缓存存入列表 然后 去读取更新后内容
		mTabsAdapter.initTabs();
		// The content adapter is sized from the tab count, so it must be set up after
		// mTabsAdapter.initTabs.
		mContentAdapter.initTabs(mTabsAdapter.getCount());
		refreshTabs();
		
	}

	// 下拉刷新 每次更新都会去请求更新广告。如果tabs为空还会去请求更新。防止tabs下载错误而没有
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<View> refreshView) {
		refreshAds();
		String cache = DBCache.getInstanse().getCache("cache_key_newstype");
		// With no tab cache there is no identifier to load, so the tabs are requested again. The
		// refresh indicator is closed at once, without waiting for that request.
		if(TextUtils.isEmpty(cache)){
			refreshTabs();
			mHomePtrView.onRefreshComplete();
		}else {
			// If there is no list view at currentIndex, the indicator is closed and no request is
			// made.
			final ListView view = mContentAdapter.getViewAtPosition(currentIndex);
			
			if(view != null){
				final HomeTabsListAdapter adapter = (HomeTabsListAdapter) view.getAdapter();
				final String identifier = mTabsAdapter.getItem(currentIndex).getIdentifier();
				// Offset 0 and a null last id ask for the first page, and the returned array is
				// passed to initRefreshItems for this identifier.
				NetRequest.getInstanse().getNews(identifier ,0,null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.optBoolean("success")){
								adapter.initRefreshItems(identifier,jsonObject.optJSONArray("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The indicator closes on every success callback, including a reply with
						// success false or unparsable JSON.
						mHomePtrView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mHomePtrView.onRefreshComplete();
						SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_HOME_LIST);
					}
				});
				
			}else {
				mHomePtrView.onRefreshComplete();
			}
		}
	}

	// 上拉刷新 仅更新当前列表 或者 tab栏目为空则还会去请求下载tab栏目
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<View> refreshView) {
		String cache = DBCache.getInstanse().getCache("cache_key_newstype");
		if(TextUtils.isEmpty(cache)){
			refreshTabs();
			refreshAds();
			mHomePtrView.onRefreshComplete();
		}else {
			final ListView view = mContentAdapter.getViewAtPosition(currentIndex);
			
			if(view != null){
				final HomeTabsListAdapter adapter = (HomeTabsListAdapter) view.getAdapter();
				String identifier = mTabsAdapter.getItem(currentIndex).getIdentifier();
				// Paging uses the current item count as the offset plus the adapter's last id.
				// With 20 items shown, the call is getNews(identifier, 20, lastId), and the
				// returned array is appended.
				NetRequest.getInstanse().getNews(identifier ,adapter.getCount(), adapter.getLastId(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.optBoolean("success")){
								JSONArray array = jsonObject.optJSONArray("result");
								adapter.appendItems(array);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHomePtrView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mHomePtrView.onRefreshComplete();
						SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_HOME_LIST);
					}
				});
				
			}else {
				mHomePtrView.onRefreshComplete();
			}
		}
	}

	// 选中某个tab标签
	@Override
	public void onTabItemSelected(int index) {
		ListView view = mContentAdapter.getViewAtPosition(index);
		// currentIndex changes even when the page has no list yet, so later refreshes target the
		// newly selected tab.
		currentIndex = index;
		if (view != null) {
			onScrollIdle(view);
			HomeTabsListAdapter adapter = (HomeTabsListAdapter) view.getAdapter();
			// An empty list starts a manual refresh, after any refresh in progress is closed.
			if(adapter.getCount() == 0){// 显示加载框
				mHomePtrView.onRefreshComplete();
				mHomePtrView.manualRefresh();
			}
		}
	}

	// 列表滚动到空闲状态时 当首位都不可见时隐藏广告 当首位均可见时显示广告
	@Override
	public void onScrollIdle(AbsListView listView) {
		int codition = mAdsIndicator.getVisibility();
		boolean canShow = false;
		// An empty list, or one whose first visible row is 0, counts as being at the top. Example:
		// first visible position 3 gives canShow false, so a visible ad strip is hidden. Position
		// 0 with the strip gone scrolls the list to the top and shows the strip again.
		if(listView.getCount() == 0 || listView.getFirstVisiblePosition() == 0){
			canShow = true;
		}else {
			canShow = false;
		}
		
		if(canShow && codition == View.GONE){
			listView.smoothScrollToPosition(0);
			// The pager's disallow-intercept flag is cleared while the ad visibility changes and
			// set again afterwards, so it ends true in both branches.
			mTabVp.requestDisallowInterceptTouchEvent(false);
			mAdsIndicator.setVisibility(View.VISIBLE);
			mTabVp.requestDisallowInterceptTouchEvent(true);
		}
		
		if(!canShow && codition == View.VISIBLE){
			mTabVp.requestDisallowInterceptTouchEvent(false);
			mAdsIndicator.setVisibility(View.GONE);
			mTabVp.requestDisallowInterceptTouchEvent(true);
		}
	}

	// 刷新tab标签
	private void refreshTabs() {
		// A reply with success true stores its raw "result" string as the tab cache. Every
		// outcome, including failure and bad JSON, then rebuilds tabs and content from whatever
		// the cache holds.
		NetRequest.getInstanse().getNewsTypes(new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if(jsonObject.optBoolean("success")){
						DBCache.getInstanse().saveOrUpdateCache("cache_key_newstype", jsonObject.optString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				initTabsAndContent();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_HOME_TAB);
				initTabsAndContent();
			}
		});
	}
	
	private void initTabsAndContent(){
		mTabsAdapter.initTabs();// 重设tab列表
		mContentAdapter.initTabs(mTabsAdapter.getCount());// 重设内容列表
		// With zero tabs, no index is selected.
		if(mTabsAdapter.getCount() > 0){
			mTabVp.setCurrentIndex(0);
		}
	}
	
	// 刷新广告栏
	private void refreshAds(){
		// A reply with success true replaces the "cache_key_ads" entry, and the adapter reloads
		// from the cache on success and failure alike.
		NetRequest.getInstanse().getAds(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String info = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(info);
					
					if(jsonObject.optBoolean("success")){
						DBCache.getInstanse().saveOrUpdateCache("cache_key_ads",
								jsonObject.optString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdsAdapter.initAdsList();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mAdsAdapter.initAdsList();//显示缓存中的广告
			}
		});
	}

}
