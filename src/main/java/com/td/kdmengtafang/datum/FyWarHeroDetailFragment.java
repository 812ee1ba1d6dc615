/*
 * Shows one hero's details, with a SeekBar that steps through its per-level entries. onInitView
 * sets the icon, name and type, sizes the bar from vo.getList() and sets the skills that do not
 * change with level. onProgressChanged then refills the level-dependent fields from the list entry
 * at the bar's position. setHeroVo must be called before onInitView, which dereferences vo.
 */
package com.td.kdmengtafang.datum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.dh.fragment.BaseV4Fragment;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.td.kdmengtafang.KDMTFApplication;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.entity.FyWarHeroVo;
import com.td.kdmengtafang.entity.FyWarListItemVo;

import java.util.List;

public class FyWarHeroDetailFragment extends BaseV4Fragment implements SeekBar.OnSeekBarChangeListener{

	@ViewInject(R.id.iv_icon)
	private ImageView mIconIv;
	@ViewInject(R.id.tv_name)
	private TextView mNameTv;
	@ViewInject(R.id.tv_type)
	private TextView mTypeTv;
	@ViewInject(R.id.tv_level)
	private TextView mLevelTv;
	@ViewInject(R.id.tv_money)
	private TextView mMoneyTv;
	@ViewInject(R.id.tv_population)
	private TextView mPopulationTv;
	@ViewInject(R.id.tv_upgradCondition)
	private TextView mUpgradConditionTv;
	@ViewInject(R.id.tv_hp)
	private TextView mHpTv;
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
	@ViewInject(R.id.tv_skillName)
	private TextView mSkillName;
	@ViewInject(R.id.tv_skillDes)
	private TextView mSkillDes;
	@ViewInject(R.id.tv_upanishadsName)
	private TextView mUpanishadsNameTv;
	@ViewInject(R.id.tv_upanishadsDes)
	private TextView mUpanishadsDesTv;
	@ViewInject(R.id.tv_skillTwo)
	private TextView mSkillTwoTv;
	@ViewInject(R.id.tv_skillTwoDes)
	private TextView mSkillTwoDesTv;
	@ViewInject(R.id.ll_skillTwo)
	private LinearLayout mSkillTwoLl;
	@ViewInject(R.id.tv_lastSkill1)
	private TextView mLastSkill1;
	@ViewInject(R.id.tv_lastSkillDes1)
	private TextView mLastSkillDes1;
	@ViewInject(R.id.tv_lastSkill2)
	private TextView mLastSkill2;
	@ViewInject(R.id.tv_lastSkillDes2)
	private TextView mLastSkillDes2;
	@ViewInject(R.id.tv_lastSkill3)
	private TextView mLastSkill3;
	@ViewInject(R.id.tv_lastSkillDes3)
	private TextView mLastSkillDes3;
	@ViewInject(R.id.tv_lastSkill4)
	private TextView mLastSkill4;
	@ViewInject(R.id.tv_lastSkillDes4)
	private TextView mLastSkillDes4;
	@ViewInject(R.id.sb)
	private SeekBar mLevelSb;
	
	@ViewInject(R.id.tv_heroDes)
	private TextView mHeroDesTv;
	private FyWarHeroVo vo;
	/**
	 * At this progress the bar shows the tip for learning the upanishads skill.
	 */
	private final int upanishadsProgress = 4;//奥义显示阶段
	/**
	 * At this progress the bar shows the tip for learning the last skill.
	 */
	private final int lastSkillProgress = 10;//最终技能显示阶段
	private BitmapUtils bitmap;
	
	@Override
	public View onCreateNewView(LayoutInflater inflater,
			 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fywardata_hero_detail,container, false);
		ViewUtils.inject(FyWarHeroDetailFragment.this, view);
		mLevelSb.setOnSeekBarChangeListener(this);
		
		bitmap = new BitmapUtils(getActivity(), null, 0.2f);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_unkonw_icon);
		return view;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {
		((ScrollView)view).scrollTo(0, 0);
		bitmap.display(mIconIv,KDMTFApplication.getResoucePath()+vo.getIconPath());
		mNameTv.setText(vo.getShowName());
		mTypeTv.setText(vo.getAttackType()+"、"+vo.getArmorType());
		
		List<FyWarListItemVo> list = vo.getList();
		// The bar's maximum is the last list index, so 11 levels give a range of 0 to 10; a null
		// list gives 0.
		mLevelSb.setMax(list!=null?(list.size()-1):0);
		// setProgress(0) on a bar that is already at 0 does not fire onProgressChanged. In that
		// case the fields are filled straight from vo itself. Otherwise, resetting the bar fills
		// them from list entry 0 through the listener.
		if(mLevelSb.getProgress()==0){
			setHeroDetails(vo);
		}else{
			// The reset is posted to the bar's message queue, so it runs after the current pass
			// and not inside onInitView.
			mLevelSb.post(new Runnable() {
				@Override
				public void run() {
					mLevelSb.setProgress(0);
				}
			});
		}
		//手动设置非升级信息
		mUpanishadsNameTv.setText(getSkillName(vo.getUpanishadsName()));
		mUpanishadsDesTv.setText(vo.getUpanishadsDes());
		
		//最终技能信息
		List<FyWarHeroVo> lastSkillList = vo.getLastSkillList();
		// lastSkillList must not be null. Only indices 0 to 3 have slots, so any further entries
		// are ignored, and slots with no entry keep their earlier text.
		int len = lastSkillList.size();
		for(int i=0;i<len;i++){
			FyWarHeroVo item = lastSkillList.get(i);
			if(i==0){
				mLastSkill1.setText(getSkillName(item.getLastSkill()));
				mLastSkillDes1.setText(item.getLastSkillDes());
			}
			if(i==1){
				mLastSkill2.setText(getSkillName(item.getLastSkill()));
				mLastSkillDes2.setText(item.getLastSkillDes());
			}
			if(i==2){
				mLastSkill3.setText(getSkillName(item.getLastSkill()));
				mLastSkillDes3.setText(item.getLastSkillDes());
			}
			if(i==3){
				mLastSkill4.setText(getSkillName(item.getLastSkill()));
				mLastSkillDes4.setText(item.getLastSkillDes());
			}			
		}
		
		//英雄介绍
		mHeroDesTv.setText(vo.getHeroDes());
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		List<FyWarListItemVo> list = vo.getList();
		// The size check keeps get() inside the list. Each entry is cast to FyWarHeroVo, so the
		// list must hold hero entries.
		if(list!=null&&list.size()>progress){
			FyWarHeroVo item = (FyWarHeroVo)list.get(progress);
			setHeroDetails(item);
		}
		
		// This also runs when progress is set from code, but the reset to 0 never reaches 4 or 10.
		// Both tips are shown with 1500 as their duration argument.
		if(progress==upanishadsProgress){
			SimpleHUD.showInfoMessage(getActivity(), getString(R.string.string_datum_detail_tip_learn_upanishads), 1500);			
		}
		if(progress==lastSkillProgress){
			SimpleHUD.showInfoMessage(getActivity(), getString(R.string.string_datum_detail_tip_learn_lastSkill), 1500);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Fills only the fields that change with level; the upanishads, last skills and description
	 * are set once in onInitView.
	 */
	private void setHeroDetails(FyWarHeroVo item){
		// Level 3 is shown as "LV3".
		mLevelTv.setText("LV"+item.getLevel());
		mMoneyTv.setText(item.getPrice());
		mPopulationTv.setText(item.getCostPopulation());
		mUpgradConditionTv.setText(item.getUpgradeCondition());
		mHpTv.setText(item.getHP());
		mAttackTv.setText(item.getAttack());
		mArmorTv.setText(item.getArmor());
		mAttackSpeedTv.setText(getString(R.string.string_datum_detail_content_attackSpeed,item.getAttackSpeed()));
		mAttackRangeTv.setText(item.getAttackRange());
		mMoveSpeedTv.setText(getString(R.string.string_datum_detail_content_moveSpeed, item.getMoveSpeed()));
		mSkillName.setText(getSkillName(item.getSkillName()));
		mSkillDes.setText(item.getSkillDes());
		
		// A null or empty second skill hides its whole row. A non-empty one shows the row again,
		// because an earlier level may have hidden it.
		if(TextUtils.isEmpty(item.getSkillTwo())){
			mSkillTwoLl.setVisibility(View.GONE);
		}else{
			mSkillTwoLl.setVisibility(View.VISIBLE);
			mSkillTwoTv.setText(getSkillName(item.getSkillTwo()));
			mSkillTwoDesTv.setText(item.getSkillTwoDes());
		}
	}

	/**
	 * 设置数据源
	 */
	public void setHeroVo(FyWarHeroVo heroVo){
		this.vo = heroVo;
	}
	
	/**
	 * Wraps a skill name in brackets, so "Fire" becomes "[Fire]"; string concatenation turns null
	 * into "[null]".
	 */
	private String getSkillName(String name){
		return "["+name+"]";
	}
}
