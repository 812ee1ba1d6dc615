/*
 * Supplies the tab strip items from a cached JSON array of news types, each parsed into a tab
 * object with an icon and a name; getView reuses rows through a view holder that is bound once at
 * inflation.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.dh.db.DBCache;
import com.library.dh.json.JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.HomeTabsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeTabsAdapter extends BaseAdapter {
	private List<HomeTabsVo> tabs = null;
	private LayoutInflater inflater;
	
	public HomeTabsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		tabs = new ArrayList<HomeTabsVo>();
	}
	
	public void initTabs() {
		JSONArray typesArr = DBCache.getInstanse().getJsonArrayCache("cache_key_newstype");
		// Without cached types the previous tabs stay; otherwise the list is cleared and rebuilt
		// in cache order.
		if (typesArr == null) return;
		tabs.clear();
		for (int i = 0, len = typesArr.length(); i < len; i++) {
			HomeTabsVo tabItem = new HomeTabsVo();
			JsonUtils.parseJson(tabItem, typesArr.optJSONObject(i));
			tabs.add(tabItem);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return tabs == null ? 0 : tabs.size();
	}

	@Override
	public HomeTabsVo getItem(int position) {
		return tabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the tab data, not from the position.
		return tabs.get(position).getTabId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeTabsVo vo = getItem(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_main_home_tab_item, parent, false);
			holder = new ViewHolder();
			// Fields are bound once per inflated row; recycled rows reach them again through the
			// view's tag.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is chosen from both the tab object and its position in the strip.
		holder.mImg.setImageResource(vo.getResId(position));
		holder.mTv.setText(vo.getTabName());
		return convertView;
	}
	
	private class ViewHolder{
		@ViewInject(R.id.iv_tab) private ImageView mImg;
		@ViewInject(R.id.tv_tab) private TextView mTv;
	}
}
