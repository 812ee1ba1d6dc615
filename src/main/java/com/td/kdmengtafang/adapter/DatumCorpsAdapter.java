/*
 * Shows FyWarListItemVo entries, each read back as FyWarCorpsVo, as rows with an icon and a name.
 * getView inflates a row once, binds its views into a ViewHolder through xUtils annotations and
 * stores the holder as the tag, so recycled rows skip the lookup. setList swaps the list and asks
 * the host to redraw.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.KDMTFApplication;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.FyWarCorpsVo;
import com.td.kdmengtafang.entity.FyWarListItemVo;

import java.util.List;

/**
 * 兵种升级列表适配器（WrapLayout 用，getView 的 parent 为 null）
 */
public class DatumCorpsAdapter extends BaseAdapter {
	private List<FyWarListItemVo> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmap;

	public DatumCorpsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		bitmap = new BitmapUtils(context);
		// Shown whenever an icon fails to load.
		bitmap.configDefaultLoadFailedImage(R.drawable.default_unkonw_icon);
	}

	public void setList(List<FyWarListItemVo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty until setList is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public FyWarCorpsVo getItem(int position) {
		// Every element must be a FyWarCorpsVo, or this cast throws ClassCastException.
		return (FyWarCorpsVo) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FyWarCorpsVo item = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_fywardata_corps_upgrade, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon location is the application's resource path followed by the item's relative
		// iconPath.
		bitmap.display(holder.mIconIv, KDMTFApplication.getResoucePath() + item.getIconPath());
		holder.mNameTv.setText(item.getName());
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_icon) ImageView mIconIv;
		@ViewInject(R.id.tv_name) TextView mNameTv;
	}
}
