/*
 * Pages through a fixed list of ready-made views. instantiateItem adds the list's view to the
 * container and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * removes the view again.
 */
package com.td.kdmengtafang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 欢迎页适配器：按列表顺序显示给定的页面
 */
public class SplashWelcomeAdapter extends PagerAdapter {
	private List<View> list;

	public void setWelcomeList(List<View> list) {
		this.list = list;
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
		View view = list.get(position);
		// The view must not already have a parent, or addView throws.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
