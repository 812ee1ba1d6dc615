/*
 * Shows the details of one corps entry, given through setCorpsVo: its icon, its stats, its skills
 * and a wrap layout of the upgrades it can take. Building the view makes the two adapters and the
 * image loader. onInitView then fills every field from vo, so the setter must run before that.
 * Tapping an upgrade passes the chosen entry to the hosting activity, which must be an
 * FYWarDataActivity.
 */
package com.td.kdmengtafang.datum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.dh.fragment.BaseV4Fragment;
import com.library.dh.widget.scrollview.MeasureListView;
import com.library.dh.widget.viewgroup.WrapLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.FYWarDataActivity;
import com.td.kdmengtafang.KDMTFApplication;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.adapter.DatumCorpsAdapter;
import com.td.kdmengtafang.adapter.DatumCorpsSkillAdapter;
import com.td.kdmengtafang.entity.FyWarCorpsVo;

public class FyWarCorpsDetailFragment extends BaseV4Fragment implements WrapLayout.OnWrapListener {

	@ViewInject(R.id.iv_icon)
	private ImageView mIconIv;
	@ViewInject(R.id.tv_name)
	private TextView mNameTv;
	@ViewInject(R.id.tv_type)
	private TextView mTypeTv;
	@ViewInject(R.id.tv_population)
	private TextView mPopulationTv;
	@ViewInject(R.id.tv_price)
	private TextView mPriceTv;
	@ViewInject(R.id.tv_hp)
	private TextView mHpTv;
	@ViewInject(R.id.tv_mp)
	private TextView mMpTv;
	@ViewInject(R.id.tv_attack)
	private TextView mAttackTv;
	@ViewInject(R.id.tv_armor)
	private TextView mArmorTv;
	@ViewInject(R.id.tv_attackSpeed)
	private TextView mAttackSpeedTv;
	@ViewInject(R.id.tv_attackRange)
	private TextView mAttackRangeTv;
	@ViewInject(R.id.tv_moveSpeed)
	private TextView mMoveSpeedTv;
	@ViewInject(R.id.wrap_upgrade)
	private WrapLayout mUpgradeWrap;
	@ViewInject(R.id.lv_skills)
	private MeasureListView mSkillsLv;
	@ViewInject(R.id.ll_upgrade)
	private LinearLayout mUpgradeLl;
	/**
	 * xUtils loader for the icon; a failed load shows the default unknown icon set just below.
	 */
	private BitmapUtils bitmap;
	private DatumCorpsAdapter mAdapter;
	private DatumCorpsSkillAdapter mSkillAdapter;
	/**
	 * Source for every field in onInitView; if it is still null there, the first getter throws a
	 * NullPointerException.
	 */
	private FyWarCorpsVo vo;
	
	@Override
	public View onCreateNewView(LayoutInflater inflater,
			 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fywardata_corps_detail,container, false);
		ViewUtils.inject(FyWarCorpsDetailFragment.this, view);
		
		mAdapter = new DatumCorpsAdapter(getActivity());
		mUpgradeWrap.setAdapter(mAdapter);
		mUpgradeWrap.setOnWrapListener(this);
		
		mSkillAdapter = new DatumCorpsSkillAdapter(getActivity());
		mSkillsLv.setAdapter(mSkillAdapter);
		
		bitmap = new BitmapUtils(getActivity(), null, 0.1f);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_unkonw_icon);
		return view;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {
		// The icon path is the application's resource path with the entry's relative icon path
		// appended.
		bitmap.display(mIconIv,KDMTFApplication.getResoucePath()+vo.getIconPath());
		// The nation is put in brackets after the name, so showName "A" and nation "B" give
		// "A[B]".
		mNameTv.setText(vo.getShowName()+"["+vo.getNation()+"]");
		// Attack type and armor type are joined with the Chinese enumeration comma.
		mTypeTv.setText(vo.getAttackType()+"、"+vo.getArmorType());
		
		mPopulationTv.setText(vo.getCostPopulation());
		mPriceTv.setText(vo.getPrice());
		mHpTv.setText(vo.getHP());
		mMpTv.setText(vo.getMP());
		mAttackTv.setText(vo.getAttack());
		mArmorTv.setText(vo.getArmor());
		// The attack speed and the move speed below go through format strings rather than being
		// shown raw.
		mAttackSpeedTv.setText(getString(R.string.string_datum_detail_content_attackSpeed, vo.getAttackSpeed()));
		mAttackRangeTv.setText(vo.getAttackRange());
		mMoveSpeedTv.setText(getString(R.string.string_datum_detail_content_moveSpeed, vo.getMoveSpeed()));
		
		// The upgrade items come from vo.getList(), the same list that onWrapItemClick reads back
		// by position.
		mAdapter.setList(vo.getList());
		mSkillAdapter.setCorps(vo);
		// Only a null list hides the upgrade section; an empty, non-null list still shows it with
		// no items.
		mUpgradeLl.setVisibility(vo.getList()==null?View.GONE:View.VISIBLE);
	}
	
	/**
	 * 设置数据源
	 */
	public void setCorpsVo(FyWarCorpsVo vo){
		this.vo = vo;
	}

	@Override
	public void onWrapItemClick(int position) {
		// The position indexes the adapter's current list. The host activity is cast directly, so
		// any other host throws a ClassCastException.
		FyWarCorpsVo detialCorps = mAdapter.getItem(position);
		((FYWarDataActivity)getActivity()).showUpgradeCorps(detialCorps);
	}

}
