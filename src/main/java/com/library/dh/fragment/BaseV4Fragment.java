/*
 * Base fragment that builds its root view once through onCreateNewView and returns that same view
 * on later onCreateView calls, detaching it from any old parent first. onInitView runs on every
 * call, including the first.
 */
package com.library.dh.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类: 根视图只创建一次并保留, 每次 onCreateView 都会调用 onInitView
 */
public abstract class BaseV4Fragment extends Fragment {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = onCreateNewView(inflater, container, savedInstanceState);
		} else {
			// 复用的根视图可能还挂在旧的父容器上
			ViewGroup parent = (ViewGroup) rootView.getParent();
			// Returning a view that already has a parent makes the new container's addView throw
			// IllegalStateException.
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		onInitView(inflater, rootView);
		return rootView;
	}

	/**
	 * 创建根视图, 只调用一次
	 */
	protected abstract View onCreateNewView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 每次显示时初始化视图
	 */
	protected abstract void onInitView(LayoutInflater inflater, View root);
}
