/*
 * Holds one corps card record that xUtils persists to the CorpsCardInfo table, with each annotated
 * field stored in the column named in its @Column annotation. All stats, including numeric ones
 * such as attack, HP and price, are kept as strings. The class adds these fields to the ones
 * inherited from FyWarListItemVo.
 */
package com.td.kdmengtafang.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Each instance maps to one row of CorpsCardInfo.
 */
@Table(name = "CorpsCardInfo")
public class FyWarCorpsVo extends FyWarListItemVo {

	/**
	 * Present on corps cards but not on FyWarHeroVo.
	 */
	@Column(column = "pid")
	private String pid;
	
	@Column(column = "skillName")
	private String skillName;
	
	@Column(column = "skillDes")
	private String skillDes;
	
	@Column(column = "attackType")
	private String attackType;
	
	@Column(column = "armorType")
	private String armorType;

	/**
	 * Stored as text like the other stats, so callers must parse it before any arithmetic or
	 * numeric sorting.
	 */
	@Column(column = "attack")
	private String attack;
	
	@Column(column = "HP")
	private String HP;
	
	/**
	 * A column that FyWarHeroVo does not have.
	 */
	@Column(column = "MP")
	private String MP;
	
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
	 * Also specific to corps cards among the two card types.
	 */
	@Column(column = "nation")
	private String nation;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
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

	/**
	 * The parameter is spelled hP, so the unqualified assignment targets the field HP without
	 * needing this.
	 */
	public void setHP(String hP) {
		HP = hP;
	}

	public String getMP() {
		return MP;
	}

	public void setMP(String mP) {
		MP = mP;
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

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}
	
}
