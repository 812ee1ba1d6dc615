/*
 * Answers whether a view, or the descendant under a touch point, can scroll horizontally in a
 * given direction. Detectors are looked up per view class in a static map, walking from the view's
 * class up through its superclasses, so the closest registered ancestor class wins and
 * ViewCompat's own check is the fallback. The search recurses into children whose bounds contain
 * the point, so any scrollable child under the finger counts.
 */
package com.library.dh.widget.slidemenu;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断视图能否横向滚动. 可以按视图类型注册自己的判断 (ScrollDetectorFactory), 否则用视图自身的 canScrollHorizontally
 */
public class ScrollDetectors {

	/**
	 * Registrations are shared across the whole process. Registering the same class again replaces
	 * its factory.
	 */
	private static final Map<Class<?>, ScrollDetectorFactory> FACTORIES = new LinkedHashMap<Class<?>, ScrollDetectorFactory>();

	public interface ScrollDetector {

		/**
		 * @param direction 负数向左(内容的开头), 正数向右
		 */
		public boolean canScrollHorizontal(View v, int direction);
	}

	private static final ScrollDetector DEFAULT = new ScrollDetector() {
		@Override
		public boolean canScrollHorizontal(View v, int direction) {
			return ViewCompat.canScrollHorizontally(v, direction);
		}
	};

	/**
	 * 为某类视图(及其子类)注册判断
	 */
	public static void register(Class<? extends View> cls, ScrollDetectorFactory factory) {
		FACTORIES.put(cls, factory);
	}

	/**
	 * 视图或其位于(x, y)处的子孙视图能否朝 direction 横向滚动; x, y 为相对 v 的坐标
	 */
	public static boolean canScrollHorizontal(View v, int direction, int x, int y) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (getDetector(v).canScrollHorizontal(v, direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			final int scrollX = v.getScrollX(), scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				// The point is moved into the child's coordinates by adding this view's scroll and
				// subtracting the child's position. Example: x 50, scrollX 0, child left 30 gives
				// cx 20.
				int cx = x + scrollX - child.getLeft();
				int cy = y + scrollY - child.getTop();
				if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
						&& canScrollHorizontal(child, direction, cx, cy)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ScrollDetector getDetector(View v) {
		// The factory is asked for a new detector on every lookup. Classes above the first
		// registered match are not checked.
		for (Class<?> cls = v.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			ScrollDetectorFactory factory = FACTORIES.get(cls);
			if (factory != null) {
				return factory.newScrollDetector(v);
			}
		}
		return DEFAULT;
	}
}
