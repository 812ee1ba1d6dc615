/*
 * Shows the three data categories and hands each tap to the hosting activity through a Guava
 * EventBus that this fragment owns. Building the view creates the bus and registers the activity
 * on it, and a click then posts the tapped View. The activity therefore receives the events only
 * after the view has been built.
 */
package com.td.kdmengtafang.datum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.EventBus;
import com.library.dh.fragment.BaseV4Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.R;

public class FyWarCategoryFragment extends BaseV4Fragment {

	private EventBus bus;

	@Override
	public View onCreateNewView(LayoutInflater inflater,
			 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fywardata_categories,container, false);
		ViewUtils.inject(FyWarCategoryFragment.this, view);
		
		// Each time the view is built, a fresh bus is made and the activity is registered on it.
		// The activity's subscriber methods that take a View then receive the posted clicks.
		bus = new EventBus(getClass().getSimpleName());
		bus.register(getActivity());
		return view;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {
		
	}
	
	@OnClick({R.id.ll_heros,R.id.ll_corps,R.id.ll_intro})
	public void onCategoryClick(View view){
		// The clicked View itself is the event, so the subscriber tells heroes, corps and intro
		// apart by view id.
		bus.post(view);
	}
}
