/*
 * Shows a static introduction page inflated from a layout whose root is a ScrollView; no data is
 * bound.
 */
package com.td.kdmengtafang.datum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.library.dh.fragment.BaseV4Fragment;
import com.td.kdmengtafang.R;

public class FyWarIntroFragment extends BaseV4Fragment {

	/**
	 * The inflated root is kept as a ScrollView, so the cast fails if the layout root changes.
	 */
	private ScrollView mSv;
	@Override
	public View onCreateNewView(LayoutInflater inflater,
			 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mSv = (ScrollView)inflater.inflate(R.layout.fragment_fywardata_intro,container, false);
		return mSv;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {
	}
}
