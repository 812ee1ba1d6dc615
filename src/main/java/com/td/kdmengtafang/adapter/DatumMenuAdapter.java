/*
 * Shows DatumMenuVo entries as rows with an image, a title and a coloured category label, and
 * posts the clicked entry on an EventBus the adapter creates. The subscriber passed to the
 * constructor is the one registered, and Guava delivers each post to its @Subscribe methods that
 * accept a DatumMenuVo. Rows reuse a ViewHolder stored as the view tag.
 */
package com.td.kdmengtafang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.DatumMenuVo;

import java.util.List;

/**
 * 资料菜单适配器；点击菜单项时把 DatumMenuVo 经自己的 EventBus 发给 subscriber
 */
public class DatumMenuAdapter extends BaseAdapter {
	private List<DatumMenuVo> menus;
	private LayoutInflater inflater;
	private EventBus bus;

	public DatumMenuAdapter(Context context, Object subscriber) {
		inflater = LayoutInflater.from(context);
		bus = new EventBus(getClass().getSimpleName());
		bus.register(subscriber);
	}

	public void setMenus(List<DatumMenuVo> menus) {
		this.menus = menus;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null menus count as empty until setMenus is called.
		return menus == null ? 0 : menus.size();
	}

	@Override
	public DatumMenuVo getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DatumMenuVo vo = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_main_datum_menu_item, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mImageIv.setImageResource(vo.getImageResId());
		holder.mTitleTv.setText(vo.getMenuTitle());
		holder.mCategoryTv.setText(vo.getCategoryName());
		// The category colour is taken as an ARGB int, not a resource id.
		holder.mCategoryTv.setBackgroundColor(vo.getCategoryColor());

		// Rebound on every call so a recycled row posts the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bus.post(vo);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_image) ImageView mImageIv;
		@ViewInject(R.id.tv_title) TextView mTitleTv;
		@ViewInject(R.id.tv_category) TextView mCategoryTv;
	}
}
