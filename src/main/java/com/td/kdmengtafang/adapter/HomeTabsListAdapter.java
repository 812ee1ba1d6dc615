/*
 * Holds the news items of one tab and renders each as a row with a big image, a small image or no
 * image. initRefreshItems replaces the items and writes the array under a per-tab cache key,
 * initItemsFromCache reads that key back through the same path, and appendItems adds a page to
 * both list and cache. getLastId gives the id of the final item, and a tapped row posts its item
 * on an event bus whose subscriber is the context.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.library.dh.db.DBCache;
import com.library.dh.json.JsonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.HomeListItemVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTabsListAdapter extends BaseAdapter {
	/**
	 * Null before loading or after a null array; getCount is then 0 and getLastId returns null.
	 */
	private List<HomeListItemVo> list;
	
	private Resources res = null;
	private EventBus bus = null;
	
	private BitmapUtils imageBitmap;
	/**
	 * Two loaders with the same placeholders, one for each image size.
	 */
	private BitmapUtils bigImageBitmap;
	private LayoutInflater inflater;
	
	public HomeTabsListAdapter(Context context) {
		res = context.getResources();
		imageBitmap = new BitmapUtils(context);
		imageBitmap.configDefaultLoadingImage(R.drawable.activities_default_icon2);
		imageBitmap.configDefaultLoadFailedImage(R.drawable.activities_default_icon2);
		bigImageBitmap = new BitmapUtils(context);
		bigImageBitmap.configDefaultLoadingImage(R.drawable.activities_default_icon2);
		bigImageBitmap.configDefaultLoadFailedImage(R.drawable.activities_default_icon2);
		
		bus = new EventBus(getClass().getSimpleName());
		bus.register(context);
		inflater = LayoutInflater.from(context);
	}
	
	public void initRefreshItems(String identifier,JSONArray arr) {
		if (arr == null) {
			// A null array clears the shown items but leaves the cached copy as it was.
			list = null;
		} else {
			// The cache is written before parsing, so the key holds the last array shown for this
			// identifier.
			DBCache.getInstanse().saveOrUpdateCache("cache_key_news_"+identifier, arr.toString());
			list = new ArrayList<HomeListItemVo>(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				HomeListItemVo vo = new HomeListItemVo();
				JsonUtils.parseJson(vo, arr.optJSONObject(i));
				list.add(vo);
			}
		}
		notifyDataSetChanged();
	}
	
	public void initItemsFromCache(String identifier) {
		JSONArray arr = DBCache.getInstanse().getJsonArrayCache("cache_key_news_"+identifier);
		// With nothing cached, arr is null and the list is cleared; with cached data, the same
		// array is written back unchanged.
		initRefreshItems(identifier,arr);
	}
	
	/**
	 * The cache key comes from the first item's identifier, so every item in arr is taken to
	 * belong to one tab. list must already be non-null, i.e. loaded with data. The cache and the
	 * list grow by the same items in the same order; an empty page (the end) adds nothing.
	 */
	public void appendItems(JSONArray arr) {
		if (arr == null || arr.length() == 0) return;
		HomeListItemVo firstItem = new HomeListItemVo();
		JsonUtils.parseJson(firstItem, arr.optJSONObject(0));
		String key = "cache_key_news_"+firstItem.getIdentifier();
		JSONArray cacheArr = DBCache.getInstanse().getJsonArrayCache(key);
		if(cacheArr == null) {
			cacheArr = new JSONArray();
		}
		
		JSONObject json = null;
		HomeListItemVo vo = null;
		for (int i = 0; i < arr.length(); i++) {
			json = arr.optJSONObject(i);
			vo = new HomeListItemVo();
			JsonUtils.parseJson(vo, json);
			// Raw JSON objects go to the cache while parsed copies go to the list; for example, 20
			// cached items plus a page of 10 leave both at 30.
			cacheArr.put(json);
			list.add(vo);
		}
		
		DBCache.getInstanse().saveOrUpdateCache(key, cacheArr.toString());
		notifyDataSetChanged();
	}
	
	public String getLastId() {
		// Worked: with 3 items this returns the id of the item at index 2; with none, null.
		int count = getCount();
		String lastId = null;
		if (count > 0) {
			lastId = list.get(count - 1).getId();
		}
		return lastId;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HomeListItemVo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change meaning whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomeListItemVo item = getItem(position);
		ViewHolder holder = null;
		String time = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_main_home_list_item_common, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The big-image layout needs both a big image URL and an active state; an item with only a
		// big image URL falls through to the next branches.
		if (!TextUtils.isEmpty(item.getBigImageUrl()) && !TextUtils.isEmpty(item.getActiveState())) {
			holder.mBigImageContainer.setVisibility(View.VISIBLE);
			holder.mBigImageIv.setVisibility(View.VISIBLE);
			holder.mImageIv.setVisibility(View.GONE);
			// The tag's enabled state follows isActive, while its text is the state string.
			holder.mTagTv.setEnabled(item.isActive());
			holder.mTagTv.setText(item.getActiveState());
			bigImageBitmap.display(holder.mBigImageIv, item.getBigImageUrl());
			
			// 带参数字符串一定要去getString才可以
			time = res.getString(R.string.string_tip_active_time, item.getStartTime(),item.getEndTime());
		} else if(!TextUtils.isEmpty(item.getImageUrl())){
			holder.mBigImageContainer.setVisibility(View.GONE);
			holder.mBigImageIv.setVisibility(View.GONE);
			holder.mImageIv.setVisibility(View.VISIBLE);
			imageBitmap.display(holder.mImageIv, item.getImageUrl());
			// Rows without the big layout show the creation time, not the start and end range.
			time = item.getCreateTime();
		} else {
			holder.mBigImageContainer.setVisibility(View.GONE);
			holder.mBigImageIv.setVisibility(View.GONE);
			holder.mImageIv.setVisibility(View.GONE);
			time = item.getCreateTime();
		}
		
		holder.mTitleTv.setText(item.getTitle());
		if(TextUtils.isEmpty(item.getContent())){
			// Empty content hides the subtitle; the text is still set below, so a recycled row
			// keeps no old content.
			holder.mSubTitleTv.setVisibility(View.GONE);
		}else{
			holder.mSubTitleTv.setVisibility(View.VISIBLE);
		}
		holder.mSubTitleTv.setText(item.getContent());
		holder.mTimeTv.setText(time);
		
		// A new listener is set on each bind and captures the current item, so recycled rows post
		// the right one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bus.post(item);
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		@ViewInject(R.id.iv_image) ImageView mImageIv;
		@ViewInject(R.id.rl_big_image) View mBigImageContainer;
		@ViewInject(R.id.iv_big_image) ImageView mBigImageIv;
		@ViewInject(R.id.tv_tag) TextView mTagTv;
		
		@ViewInject(R.id.tv_title) TextView mTitleTv;
		@ViewInject(R.id.tv_subtitle) TextView mSubTitleTv;
		@ViewInject(R.id.tv_time) TextView mTimeTv;
	}
}
