/*
 * Shows one row per skill of a single corps. setCorps splits its skill names and descriptions on
 * the pipe, and getView pairs them by index, writing the name in square brackets.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.FyWarCorpsVo;

/**
 * 兵种技能列表适配器：skillName、skillDes 中多个技能以 "|" 分隔，按顺序一一对应
 */
public class DatumCorpsSkillAdapter extends BaseAdapter {
	/**
	 * String.split takes a regex, so the pipe is escaped to be matched literally.
	 */
	private static final String SEPARATOR = "\\|";
	private String[] names = new String[0];
	private String[] descs = new String[0];
	private LayoutInflater inflater;

	public DatumCorpsSkillAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setCorps(FyWarCorpsVo corps) {
		names = split(corps.getSkillName());
		descs = split(corps.getSkillDes());
		notifyDataSetChanged();
	}

	private String[] split(String value) {
		// Empty or null gives no rows. split also drops trailing empty parts, so "A|B|" yields two
		// entries.
		return TextUtils.isEmpty(value) ? new String[0] : value.split(SEPARATOR);
	}

	@Override
	public int getCount() {
		// The row count follows the names only.
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_fywardata_corps_skill, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mNameTv.setText("[" + names[position] + "]");
		// Descriptions may be fewer: with names "A|B" and descriptions "d1", row 1 shows "[B]" and
		// no description text.
		holder.mDesTv.setText(position < descs.length ? descs[position] : null);
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_skillName) TextView mNameTv;
		@ViewInject(R.id.tv_skillDes) TextView mDesTv;
	}
}
