/*
 * Pages ad images for a ViewPager from a cached JSON array. initAdsList parses the array into an
 * immutable list and refreshes the pager. instantiateItem builds or reuses an ImageView per
 * position and loads its image, and a tap posts the ad object on an event bus whose subscriber is
 * the context passed in.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;
import com.library.dh.db.DBCache;
import com.library.dh.json.JsonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.HomeAdsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdsAdapter extends PagerAdapter {
	private BitmapUtils bitmap;
	private Context context;
	/**
	 * Null until initAdsList finds cached data, so getCount reports 0 pages before that.
	 */
	private ImmutableList<HomeAdsVo> list;
	private SparseArray<ImageView> mScrap;
	private EventBus bus;

	public HomeAdsAdapter(Context context) {
		this.context = context;
		
		// Each adapter owns its own bus, so only the context registered here receives the posted
		// ads.
		bus = new EventBus(getClass().getSimpleName());
		bus.register(context);
		
		mScrap = new SparseArray<ImageView>();
		bitmap = new BitmapUtils(context);
		bitmap.configDefaultLoadingImage(R.drawable.activities_default_icon);
	}

	public void initAdsList() {
		JSONArray arr = DBCache.getInstanse().getJsonArrayCache(
				"cache_key_ads");
		// When no ads are cached, the current list and pages are left untouched.
		if (arr == null)
			return;
		List<HomeAdsVo> list = new ArrayList<HomeAdsVo>();
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject activity = arr.optJSONObject(i);
			HomeAdsVo vo = new HomeAdsVo();
			JsonUtils.parseJson(vo, activity);
			list.add(vo);
		}
		this.list = ImmutableList.copyOf(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view removed in destroyItem is reused only for the same position. Its image and its
		// click, which posts the current item, are rebound on every call.
		ImageView view = mScrap.get(position);
		final HomeAdsVo vo = list.get(position);

		if (view == null) {
			view = new ImageView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bus.post(vo);
			}
		});
		bitmap.display(view, vo.getImageUrl());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Keeps the view keyed by its position for instantiateItem to reuse; a later view for the
		// same position replaces the stored one.
		mScrap.append(position, (ImageView) object);
		container.removeView((View) object);
	}
}
