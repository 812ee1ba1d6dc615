/*
 * Shows a grid of list items with a search box that filters them as the user types. The full list
 * must be passed through setList before the view is built, because it is handed to the adapter
 * only at that point. Each text change rebuilds the shown list from the full one, and the keyboard
 * is hidden when the fragment is destroyed.
 */
package com.td.kdmengtafang.datum;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;

import com.library.dh.fragment.BaseV4Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.adapter.DatumListAdapter;
import com.td.kdmengtafang.entity.FyWarListItemVo;

import java.util.ArrayList;
import java.util.List;

public class FyWarListFragment extends BaseV4Fragment implements TextWatcher{

	@ViewInject(R.id.gv)
	private GridView mGv;
	@ViewInject(R.id.edt_search)
	private EditText mSearchEdt;
	private DatumListAdapter adapter;
	private List<FyWarListItemVo> list;
	
	@Override
	public View onCreateNewView(LayoutInflater inflater,
			 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fywardata_list,container, false);
		ViewUtils.inject(FyWarListFragment.this, view);
		adapter = new DatumListAdapter(getActivity());
		mGv.setAdapter(adapter);
		mSearchEdt.addTextChangedListener(this);
		//刷新UI
		adapter.setList(list);
		return view;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {
	}
	
	public void setList(List<FyWarListItemVo> list){
		this.list = list;
	}

	@Override
	public void onDestroy() {
		//强制隐藏键盘
		super.onDestroy();
		// Hides the keyboard through the search box's window token, so it does not stay open after
		// the screen closes.
		InputMethodManager imm= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString();
		// With no list there is nothing to filter and the grid is left as it is.
		if(list!=null){
			if(!TextUtils.isEmpty(key)){
				List<FyWarListItemVo> fliterList = new ArrayList<FyWarListItemVo>();
				for(int i=0;i<list.size();i++){
					FyWarListItemVo item = list.get(i);
					// The match is a case-sensitive substring test, so the key "ch" matches
					// "Archer" but "AR" does not; a null name throws.
					if(item.getName().contains(key)){
						fliterList.add(item);
					}
				}
				adapter.setList(fliterList);
			}else{
				// Clearing the box restores the full, unfiltered list.
				adapter.setList(list);
			}			
		}
	}
}
