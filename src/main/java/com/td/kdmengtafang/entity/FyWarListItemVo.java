/*
 * Holds one list entry. xUtils database annotations map id, name, showName and icon to columns,
 * while iconPath and the grouped sub-entries are filled in by code.
 */
package com.td.kdmengtafang.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * 烽烟战火资料列表项（将领、兵种的基类）
 */
public class FyWarListItemVo {

	@Id(column = "id")
	private int id;

	@Column(column = "name")
	private String name;

	@Column(column = "showName")
	private String showName;

	@Column(column = "icon")
	private String icon;

	/** 图标相对资源目录的路径，非数据库字段 */
	private String iconPath;

	/** 同图标的各级（将领各等级、兵种升级），非数据库字段 */
	private List<FyWarListItemVo> list;

	public String getName() {
		return name;
	}

	public String getShowName() {
		return showName;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * Null until the first addItem, so callers must check before iterating.
	 */
	public List<FyWarListItemVo> getList() {
		return list;
	}

	public void addItem(FyWarListItemVo item) {
		if (list == null) {
			// Created lazily on the first added entry; entries keep insertion order.
			list = new ArrayList<FyWarListItemVo>();
		}
		list.add(item);
	}
}
