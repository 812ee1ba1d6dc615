/*
 * Hosts a browser for game data. onCreate shows the category fragment, and each later screen
 * replaces the container and goes onto the back stack, so back returns to the previous screen.
 * onViewClick handles the back button and the category entries, and the detail methods take a
 * corps or a hero and show it in a detail fragment. The intro and detail fragments are created
 * once and reused. List fragments are created new each time and filled with the application's hero
 * or corps list.
 */
package com.td.kdmengtafang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.library.dh.BaseFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.datum.FyWarCategoryFragment;
import com.td.kdmengtafang.datum.FyWarCorpsDetailFragment;
import com.td.kdmengtafang.datum.FyWarHeroDetailFragment;
import com.td.kdmengtafang.datum.FyWarIntroFragment;
import com.td.kdmengtafang.datum.FyWarListFragment;
import com.td.kdmengtafang.entity.FyWarCorpsVo;
import com.td.kdmengtafang.entity.FyWarHeroVo;

/**
 * 描述	     烽烟战火资料导航
 *
 */
public class FYWarDataActivity extends BaseFragmentActivity  {
	
	@ViewInject(R.id.tv_title)
	private TextView mTitleTv;
	
	private FyWarCategoryFragment categoryFragment;
	private FyWarIntroFragment introFragment;//秘密档案
	private FyWarCorpsDetailFragment corpsFragment;//兵种详情
	private FyWarHeroDetailFragment heroFragment;//将领详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fywardata);
		
		((ImageView) findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_back);
		
		ViewUtils.inject(this);
		
		//默认显示资料分类
		categoryFragment = new FyWarCategoryFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Not added to the back stack, so this screen remains once every pushed screen has been
		// popped.
		transaction.replace(R.id.container, categoryFragment); 
		transaction.commit();
		
	}
	
	@Subscribe
	@OnClick(R.id.btn_left)
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
			
		case R.id.ll_intro://秘密档案
			if(introFragment==null){
				introFragment = new FyWarIntroFragment();
			}
			mTitleTv.setText(R.string.string_datum_category_intor);
			replaceContent(introFragment);
			break;
		case R.id.ll_heros://将领技能
			mTitleTv.setText(R.string.string_datum_category_hero);
			FyWarListFragment heroListFragment = new FyWarListFragment();
			heroListFragment.setList(((KDMTFApplication) getApplication()).getHeros());
			replaceContent(heroListFragment);
			break;
		case R.id.ll_corps://兵种知识
			mTitleTv.setText(R.string.string_datum_category_crops);
			FyWarListFragment corpsListFragment = new FyWarListFragment();
			corpsListFragment.setList(((KDMTFApplication) getApplication()).getCorps());
			replaceContent(corpsListFragment);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A count of 0 means the category screen is showing again, and it has no title.
		if(getSupportFragmentManager().getBackStackEntryCount()==0){
			mTitleTv.setText(null);
		}
	}
	
	@Subscribe
	public void showCorpDetails(FyWarCorpsVo corps){
		//兵种详情
		if(corpsFragment==null){
			corpsFragment = new FyWarCorpsDetailFragment();
		}
		corpsFragment.setCorpsVo(corps);
		replaceContent(corpsFragment);
	}
	
	@Subscribe
	public void showHeroDetails(FyWarHeroVo hero){
		//将领详情
		if(heroFragment==null){
			heroFragment = new FyWarHeroDetailFragment();
		}
		heroFragment.setHeroVo(hero);
		replaceContent(heroFragment);
	}
	
	/**
	 * Creates a new fragment on every call instead of using the cached corpsFragment, so each
	 * pushed corps screen keeps its own instance.
	 */
	public void showUpgradeCorps(FyWarCorpsVo corps){
		FyWarCorpsDetailFragment fragment = new FyWarCorpsDetailFragment();
		fragment.setCorpsVo(corps);
		replaceContent(fragment);
	}
	
	private void replaceContent(Fragment fragment){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		// onBackPressed counts these back-stack entries to know when the title must be cleared.
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
