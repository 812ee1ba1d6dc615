/*
 * Renders a Drawable into a new ARGB_8888 bitmap of the given ViewSize. A null drawable, a null
 * size or a side of zero or less gives absent.
 */
package com.library.dh.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.common.base.Optional;
import com.library.dh.widget.ViewSize;

public class BitmapUtils {

	/**
	 * 将Drawable绘制成指定尺寸的Bitmap. 没有Drawable或尺寸为0时返回absent
	 */
	public static Optional<Bitmap> convertDrawable2Bitmap(Drawable drawable, ViewSize size) {
		if (drawable == null || size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
			return Optional.absent();
		}
		// Each pixel takes 4 bytes, so a 100 x 50 size allocates 20000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 临时改变边界绘制, 完成后还原
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, size.getWidth(), size.getHeight());
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return Optional.of(bitmap);
	}
}
