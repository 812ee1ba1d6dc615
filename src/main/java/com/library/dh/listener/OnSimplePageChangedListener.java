/*
 * No-op ViewPager page listener: subclasses override only the callbacks they need, and the others
 * do nothing.
 */
package com.library.dh.listener;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener 的空实现, 只需重写用到的方法
 */
public class OnSimplePageChangedListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
