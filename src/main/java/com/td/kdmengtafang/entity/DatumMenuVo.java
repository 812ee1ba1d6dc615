/*
 * Holds one menu entry: the WebInfoVo page fields plus an id, title, category label and colour,
 * and an image resource. Parcelling goes through WebInfoVo, which writes only its four inherited
 * strings and rebuilds a plain WebInfoVo.
 */
package com.td.kdmengtafang.entity;

/**
 * 资料菜单项
 */
public class DatumMenuVo extends WebInfoVo {

	private int menuId;
	private String menuTitle;
	private String categoryName;
	/**
	 * An ARGB int, used directly as a background colour.
	 */
	private int categoryColor;
	private int imageResId;

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCategoryColor() {
		return categoryColor;
	}

	public void setCategoryColor(int categoryColor) {
		this.categoryColor = categoryColor;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
