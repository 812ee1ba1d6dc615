/*
 * Holds one hero card record that xUtils persists to the HeroCardInfo table. It stores three skill
 * name and description pairs, a hero description, combat stats and upgrade data, all as strings.
 * getLastSkillList reads the inherited getList() items as heroes and returns the leading run of
 * items whose lastSkill is set.
 */
package com.td.kdmengtafang.entity;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance maps to one row of HeroCardInfo.
 */
@Table(name = "HeroCardInfo")
public class FyWarHeroVo extends FyWarListItemVo {

	@Column(column = "skillName")
	private String skillName;
	
	@Column(column = "skillDes")
	private String skillDes;
	
	/**
	 * Paired with upanishadsDes, like the other name and description pairs in this class.
	 */
	@Column(column = "upanishadsName")
	private String upanishadsName;
	
	@Column(column = "upanishadsDes")
	private String upanishadsDes;
	
	@Column(column = "skillTwo")
	private String skillTwo;
	
	@Column(column = "skillTwoDes")
	private String skillTwoDes;
	
	/**
	 * getLastSkillList tests this field to decide where its list ends.
	 */
	@Column(column = "lastSkill")
	private String lastSkill;
	
	@Column(column = "lastSkillDes")
	private String lastSkillDes;
	
	@Column(column = "heroDes")
	private String heroDes;
	
	@Column(column = "attackType")
	private String attackType;
	
	@Column(column = "armorType")
	private String armorType;

	@Column(column = "attack")
	private String attack;
	
	@Column(column = "HP")
	private String HP;
	
	@Column(column = "armor")
	private String armor;
	
	@Column(column = "attackSpeed")
	private String attackSpeed;
	
	@Column(column = "attackRange")
	private String attackRange;
	
	@Column(column = "moveSpeed")
	private String moveSpeed;
	
	@Column(column = "price")
	private String price;
	
	@Column(column = "costPopulation")
	private String costPopulation;
	
	/**
	 * Kept as free text, not a structured value.
	 */
	@Column(column = "upgradeCondition")
	private String upgradeCondition;
	
	/**
	 * Stored as text, so compare levels numerically only after parsing.
	 */
	@Column(column = "level")
	private String level;
	
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAttackType() {
		return attackType;
	}

	public void setAttackType(String attackType) {
		this.attackType = attackType;
	}

	public String getArmorType() {
		return armorType;
	}

	public void setArmorType(String armorType) {
		this.armorType = armorType;
	}

	public String getAttack() {
		return attack;
	}

	public void setAttack(String attack) {
		this.attack = attack;
	}

	public String getHP() {
		return HP;
	}

	public void setHP(String hP) {
		// The parameter is spelled hP, so the plain assignment targets the field HP.
		HP = hP;
	}

	public String getArmor() {
		return armor;
	}

	public void setArmor(String armor) {
		this.armor = armor;
	}

	public String getAttackSpeed() {
		return attackSpeed;
	}

	public void setAttackSpeed(String attackSpeed) {
		this.attackSpeed = attackSpeed;
	}

	public String getAttackRange() {
		return attackRange;
	}

	public void setAttackRange(String attackRange) {
		this.attackRange = attackRange;
	}

	public String getMoveSpeed() {
		return moveSpeed;
	}

	public void setMoveSpeed(String moveSpeed) {
		this.moveSpeed = moveSpeed;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCostPopulation() {
		return costPopulation;
	}

	public void setCostPopulation(String costPopulation) {
		this.costPopulation = costPopulation;
	}

	public String getUpgradeCondition() {
		return upgradeCondition;
	}

	public void setUpgradeCondition(String upgradeCondition) {
		this.upgradeCondition = upgradeCondition;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public String getSkillDes() {
		return skillDes;
	}

	public void setSkillDes(String skillDes) {
		this.skillDes = skillDes;
	}

	public String getUpanishadsName() {
		return upanishadsName;
	}

	public void setUpanishadsName(String upanishadsName) {
		this.upanishadsName = upanishadsName;
	}

	public String getUpanishadsDes() {
		return upanishadsDes;
	}

	public void setUpanishadsDes(String upanishadsDes) {
		this.upanishadsDes = upanishadsDes;
	}

	public String getSkillTwo() {
		return skillTwo;
	}

	public void setSkillTwo(String skillTwo) {
		this.skillTwo = skillTwo;
	}

	public String getSkillTwoDes() {
		return skillTwoDes;
	}

	public void setSkillTwoDes(String skillTwoDes) {
		this.skillTwoDes = skillTwoDes;
	}

	public String getLastSkill() {
		return lastSkill;
	}

	public void setLastSkill(String lastSkill) {
		this.lastSkill = lastSkill;
	}

	public String getLastSkillDes() {
		return lastSkillDes;
	}

	public void setLastSkillDes(String lastSkillDes) {
		this.lastSkillDes = lastSkillDes;
	}

	public String getHeroDes() {
		return heroDes;
	}

	public void setHeroDes(String heroDes) {
		this.heroDes = heroDes;
	}
	
	
	/**
	 * Walks getList() in order and stops at the first item whose lastSkill is null or empty, so
	 * later items are dropped even if they have one. For example, lastSkill values "A", "", "B"
	 * give a list holding only the first item. If getList() is null the result is empty.
	 */
	public List<FyWarHeroVo> getLastSkillList() {
		// A capacity of 4 only sizes the list at the start; it still grows if more items qualify.
		List<FyWarHeroVo> list = new ArrayList<FyWarHeroVo>(4);
		
		if (getList() != null) {
			for (FyWarListItemVo item : getList()) {
				// Every item in getList() must be a FyWarHeroVo, or this cast throws
				// ClassCastException.
				FyWarHeroVo vo = (FyWarHeroVo) item;
				if (TextUtils.isEmpty(vo.getLastSkill())) {
					break;
				} else {
					list.add(vo);
				}
			}
		}
		
		return list;
	}

	
}
