/*
 * Mutable width/height pair. zero() returns a new 0 x 0 instance, which BitmapUtils treats as
 * having no size.
 */
package com.library.dh.widget;

/**
 * 控件尺寸 (宽, 高)
 */
public class ViewSize {

	private int width;
	private int height;

	public ViewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static ViewSize zero() {
		return new ViewSize(0, 0);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
