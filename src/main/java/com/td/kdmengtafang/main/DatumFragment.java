/*
 * Builds a grid of data-menu entries from parallel resource arrays and routes menu clicks that
 * arrive as DatumMenuVo events. Entries with a link open in a web page activity, and the entry
 * with menu id 1 and no link opens its own activity.
 */
package com.td.kdmengtafang.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.common.eventbus.Subscribe;
import com.library.dh.fragment.BaseV4Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.FYWarDataActivity;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.WebViewActivity;
import com.td.kdmengtafang.adapter.DatumMenuAdapter;
import com.td.kdmengtafang.entity.DatumMenuVo;

import java.util.ArrayList;
import java.util.List;

/**
 * topic 资料界面
 * 
 */
public class DatumFragment extends BaseV4Fragment {

	@ViewInject(R.id.gv_datum)
	private GridView mDatumGv;
	private DatumMenuAdapter mAdapter;

	@Override
	public View onCreateNewView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_datum, container, false);
		// Injection fills mDatumGv from this root view through @ViewInject, so it must run before
		// the grid is used.
		ViewUtils.inject(this, rootView);
		mAdapter = new DatumMenuAdapter(getActivity(),this);
		mDatumGv.setAdapter(mAdapter);
		
		initMenus();
		return rootView;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {

	}

	/**
	 * Every array is read at the same index i, and the loop runs to menuTitleRes.length, so each
	 * other array must be at least that long or the loop throws ArrayIndexOutOfBoundsException.
	 * Example: i = 0 gives menu id 1, the first title, the blue category colour and a null link.
	 */
	private void initMenus() {
		// 数据准备
		
		int menuIds[] = {1,0};// 菜单ID集合
		int menuTitleRes[] = {R.string.string_datum_title_fengyanwar,R.string.string_datum_title_mengtafang};// 菜单标题集合
		int categoryNameRes[] = {R.string.string_datum_category_datum,R.string.string_datum_category_datum};// 菜单栏集合
		int categoryColors[] = {Color.parseColor("#16ADFC"),Color.parseColor("#CA76FF")};//菜单栏颜色集合
		int imageResIds[] = {R.drawable.datum_menu_fengyanwar,R.drawable.datum_menu_mtf_bbs};// 菜单图片集合
		String links[] = {null,"http://bbs.forum.example/"};//跳转连接
		
		List<DatumMenuVo> menuVos = new ArrayList<DatumMenuVo>();// 菜单集合对象
		DatumMenuVo vo = null;
		// 初始化菜单集合
		for (int i = 0, size = menuTitleRes.length; i < size; i++) {
			vo = new DatumMenuVo();
			vo.setMenuId(menuIds[i]);
			vo.setMenuTitle(getString(menuTitleRes[i]));
			vo.setCategoryName(getString(categoryNameRes[i]));
			vo.setCategoryColor(categoryColors[i]);
			// The display title is the menu title followed directly by the category name, with no
			// separator.
			vo.setTitle(vo.getMenuTitle() + vo.getCategoryName());
			vo.setImageResId(imageResIds[i]);
			vo.setLink(links[i]);
			menuVos.add(vo);
		}
		mAdapter.setMenus(menuVos);
	}
	
	@Subscribe
	public void onDatumMenuClck(DatumMenuVo vo){
		if(!TextUtils.isEmpty(vo.getLink())){
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("webinfo", vo);
			startActivity(intent);
		}else {
			if(vo.getMenuId() == 1){
				Intent intent = new Intent(getActivity(), FYWarDataActivity.class);
				startActivity(intent);
			}
		}
		
	}

}
