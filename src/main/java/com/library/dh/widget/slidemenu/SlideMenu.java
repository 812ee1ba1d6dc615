/*
 * Side-menu container with up to three tracked children picked by layout_role: content, a left
 * primary menu and a right secondary menu. The menus stay pinned to the edges and only the content
 * moves, by mOffset pixels: positive reveals the primary menu and negative the secondary. Touches
 * go through onInterceptTouchEvent and onTouchEvent, which use shouldStartDrag to decide when a
 * drag starts. A drag moves the content within bounds, and releasing snaps it through moveTo,
 * which either jumps or posts a SlideRunnable on this view's queue. mSlideState holds the target
 * and mOffset the actual position; onLayout re-derives the offset from the state whenever nothing
 * is moving.
 */
package com.library.dh.widget.slidemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.library.dh.R;

/**
 * 侧滑菜单. 子视图按 layout_role 放置: content 在最上层, primaryMenu 在左侧, secondaryMenu 在右侧;
 * 内容向右滑出主菜单, 向左滑出次菜单. 开启 edgeSlide 时只有从边缘开始的拖动才会打开菜单
 */
public class SlideMenu extends ViewGroup {

	/** slideDirection: 内容向左滑 (显示次菜单) */
	public static final int SLIDE_DIRECTION_LEFT = 1;
	/** slideDirection: 内容向右滑 (显示主菜单) */
	public static final int SLIDE_DIRECTION_RIGHT = 2;

	/**
	 * Read from layout_role. Any value other than the two menu roles takes addView's content
	 * branch.
	 */
	private static final int ROLE_CONTENT = 0;
	private static final int ROLE_PRIMARY_MENU = 1;
	private static final int ROLE_SECONDARY_MENU = 2;

	/**
	 * The state's sign matches the sign of the offset it leads to.
	 */
	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN_PRIMARY = 1;
	private static final int STATE_OPEN_SECONDARY = -1;

	private static final int DEFAULT_EDGE_SLIDE_WIDTH_DP = 30;
	private static final int ANIMATION_DURATION_MS = 250;
	/**
	 * One animation frame every 16 ms, about 60 per second.
	 */
	private static final int FRAME_DELAY_MS = 16;

	/**
	 * Only the last view added with each role is kept here.
	 */
	private View mContent;
	private View mPrimaryMenu;
	private View mSecondaryMenu;

	private int mPrimaryShadowWidth;
	private int mSecondaryShadowWidth;
	private Drawable mPrimaryShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private boolean mEdgeSlide;
	private int mEdgeSlideWidth;
	private int mSlideDirection;
	private Interpolator mInterpolator;

	// 目标状态, 与内容当前的水平偏移
	private int mSlideState = STATE_CLOSE;
	/**
	 * Horizontal shift of the content from its laid-out left edge of 0, in pixels.
	 */
	private int mOffset = 0;

	private final int mTouchSlop;
	/**
	 * The down point is used by shouldStartDrag. mLastX is the previous move position, so each
	 * move adds only its own delta.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean mIsDragging = false;
	/**
	 * Non-null only while an animation is pending. onLayout reads it to avoid snapping mid-slide.
	 */
	private SlideRunnable mSlideRunnable;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.slideMenuStyle);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMenu, defStyle, 0);
		mPrimaryShadowWidth = a.getDimensionPixelSize(R.styleable.SlideMenu_primaryShadowWidth, 0);
		mSecondaryShadowWidth = a.getDimensionPixelSize(R.styleable.SlideMenu_secondaryShadowWidth, 0);
		mPrimaryShadowDrawable = a.getDrawable(R.styleable.SlideMenu_primaryShadowDrawable);
		mSecondaryShadowDrawable = a.getDrawable(R.styleable.SlideMenu_secondaryShadowDrawable);
		mEdgeSlide = a.getBoolean(R.styleable.SlideMenu_edgeSlide, false);
		mEdgeSlideWidth = a.getDimensionPixelSize(R.styleable.SlideMenu_edgeSlideWidth,
				Math.round(DEFAULT_EDGE_SLIDE_WIDTH_DP * getResources().getDisplayMetrics().density));
		// The default of LEFT | RIGHT = 3 enables both directions.
		mSlideDirection = a.getInt(R.styleable.SlideMenu_slideDirection, SLIDE_DIRECTION_LEFT | SLIDE_DIRECTION_RIGHT);
		int interpolatorRes = a.getResourceId(R.styleable.SlideMenu_interpolator, 0);
		mInterpolator = interpolatorRes != 0 ? AnimationUtils.loadInterpolator(context, interpolatorRes)
				: new DecelerateInterpolator();
		a.recycle();
		setWillNotDraw(false);
	}

	public View getPrimaryMenu() {
		return mPrimaryMenu;
	}

	/**
	 * 是否只有从边缘开始的拖动才能打开菜单
	 */
	public void setEdgeSlideEnable(boolean enable) {
		mEdgeSlide = enable;
	}

	/**
	 * 打开菜单
	 * 
	 * @param isSlideLeft true 内容向左滑出次菜单, false 内容向右滑出主菜单
	 */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		// Opening a side that has no menu does nothing.
		if ((isSlideLeft ? mSecondaryMenu : mPrimaryMenu) == null) {
			return;
		}
		moveTo(isSlideLeft ? STATE_OPEN_SECONDARY : STATE_OPEN_PRIMARY, isAnimated);
	}

	public void close(boolean isAnimated) {
		moveTo(STATE_CLOSE, isAnimated);
	}

	private void moveTo(int state, boolean isAnimated) {
		mSlideState = state;
		stopAnimation();
		// Before the first measure a menu's measured width is 0. onLayout later recomputes the
		// offset from mSlideState, which has already been set.
		int target = getOffsetForState(state);
		// Without a width there is no frame to animate into, so the offset jumps.
		if (isAnimated && getWidth() > 0) {
			// Starting from the current offset lets an interrupted slide carry on smoothly.
			mSlideRunnable = new SlideRunnable(mOffset, target);
			post(mSlideRunnable);
		} else {
			setOffset(target);
		}
	}

	private void stopAnimation() {
		if (mSlideRunnable != null) {
			mSlideRunnable.stop();
			mSlideRunnable = null;
		}
	}

	/**
	 * A menu state whose menu is null resolves to 0, the closed position.
	 */
	private int getOffsetForState(int state) {
		if (state == STATE_OPEN_PRIMARY && mPrimaryMenu != null) {
			return mPrimaryMenu.getMeasuredWidth();
		} else if (state == STATE_OPEN_SECONDARY && mSecondaryMenu != null) {
			return -mSecondaryMenu.getMeasuredWidth();
		}
		return 0;
	}

	/**
	 * 移动内容, 只显示被露出的那个菜单
	 */
	private void setOffset(int offset) {
		if (mContent != null) {
			// Moves the content by the difference without a layout pass. Example: 0 to 200 moves
			// it by 200, then 200 to 150 by -50.
			mContent.offsetLeftAndRight(offset - mOffset);
		}
		mOffset = offset;
		updateMenuVisibility();
		invalidate();
	}

	private void updateMenuVisibility() {
		if (mPrimaryMenu != null) {
			// Only the menu being uncovered is visible. INVISIBLE keeps the menus measured and
			// laid out.
			mPrimaryMenu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(mOffset < 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Foreign params become SlideMenu params with the content role, unless they already carry
		// a role.
		LayoutParams lp = checkLayoutParams(params) ? (LayoutParams) params : generateLayoutParams(params);
		// 内容总在最后(最上层), 菜单放在前面
		switch (lp.role) {
		case ROLE_PRIMARY_MENU:
			mPrimaryMenu = child;
			// Menus go to index 0, below everything, while content is appended last so it draws on
			// top and sees touches first.
			index = 0;
			break;
		case ROLE_SECONDARY_MENU:
			mSecondaryMenu = child;
			index = 0;
			break;
		default:
			mContent = child;
			index = -1;
			break;
		}
		super.addView(child, index, lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken as this view's size whatever their mode. measureChild ignores
		// child margins.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l, height = b - t;
		// 静止时按目标状态定位 (尺寸变化或在布局前打开菜单)
		if (!mIsDragging && mSlideRunnable == null) {
			mOffset = getOffsetForState(mSlideState);
		}
		if (mPrimaryMenu != null) {
			mPrimaryMenu.layout(0, 0, mPrimaryMenu.getMeasuredWidth(), height);
		}
		if (mSecondaryMenu != null) {
			// The secondary menu is right-aligned to this view's width.
			mSecondaryMenu.layout(width - mSecondaryMenu.getMeasuredWidth(), 0, width, height);
		}
		if (mContent != null) {
			mContent.layout(mOffset, 0, mOffset + mContent.getMeasuredWidth(), height);
		}
		updateMenuVisibility();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 菜单与内容相接处的阴影
		if (mContent == null) {
			return;
		}
		// Shadows are drawn after the children, just outside the content's edge. Example: offset
		// 200 and shadow width 10 give the bounds 190 to 200.
		if (mOffset > 0 && mPrimaryShadowDrawable != null) {
			mPrimaryShadowDrawable.setBounds(mContent.getLeft() - mPrimaryShadowWidth, 0, mContent.getLeft(), getHeight());
			mPrimaryShadowDrawable.draw(canvas);
		} else if (mOffset < 0 && mSecondaryShadowDrawable != null) {
			mSecondaryShadowDrawable.setBounds(mContent.getRight(), 0, mContent.getRight() + mSecondaryShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	private boolean isTouchOnContent(float x, float y) {
		// The content's current bounds already include the offset.
		return mContent != null && x >= mContent.getLeft() && x < mContent.getRight() && y >= mContent.getTop()
				&& y < mContent.getBottom();
	}

	/**
	 * 横向移动超过touchSlop时是否开始拖动菜单
	 */
	private boolean shouldStartDrag(float dx, float dy) {
		// The move must be past the touch slop and more horizontal than vertical. Example: dx 20,
		// dy 25 returns false.
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		// With a menu open, any horizontal drag is accepted so the user can drag it shut.
		if (mSlideState != STATE_CLOSE) {
			return true;
		}
		// When closed, the dragged side needs a menu and its direction enabled.
		if (dx > 0 && (mPrimaryMenu == null || (mSlideDirection & SLIDE_DIRECTION_RIGHT) == 0)) {
			return false;
		}
		if (dx < 0 && (mSecondaryMenu == null || (mSlideDirection & SLIDE_DIRECTION_LEFT) == 0)) {
			return false;
		}
		if (mEdgeSlide) {
			// With edge sliding on, a right drag must start within mEdgeSlideWidth of the left
			// edge and a left drag near the right edge. Example: width 1080 and edge 90 accept a
			// left drag that started at x 1000.
			return dx > 0 ? mDownX <= mEdgeSlideWidth : mDownX >= getWidth() - mEdgeSlideWidth;
		}
		// 内容自身能朝这个方向滚动时交给内容
		return mContent == null || !ScrollDetectors.canScrollHorizontal(mContent, dx > 0 ? -1 : 1,
				(int) (mDownX - mContent.getLeft()), (int) (mDownY - mContent.getTop()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX(), y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = y;
			mIsDragging = false;
			// 菜单打开时, 点在内容上的手势由本视图处理 (点击关闭)
			return mSlideState != STATE_CLOSE && isTouchOnContent(x, y);
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && shouldStartDrag(x - mDownX, y - mDownY)) {
				// Once a drag starts, returning true takes the rest of the gesture from the
				// children.
				startDrag(x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	private void startDrag(float x) {
		mIsDragging = true;
		mLastX = x;
		stopAnimation();
		if (getParent() != null) {
			// Stops enclosing scrolling parents from taking over the gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX(), y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = y;
			mIsDragging = false;
			// Returning true keeps the rest of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && shouldStartDrag(x - mDownX, y - mDownY)) {
				startDrag(x);
			}
			if (mIsDragging) {
				// Drag bounds use the menus' current widths, and a disabled direction is capped at
				// 0.
				int max = mPrimaryMenu != null && (mSlideDirection & SLIDE_DIRECTION_RIGHT) != 0 ? mPrimaryMenu.getWidth() : 0;
				int min = mSecondaryMenu != null && (mSlideDirection & SLIDE_DIRECTION_LEFT) != 0 ? -mSecondaryMenu.getWidth() : 0;
				// Example: primary width 600, offset 580 and a move of +40 clamp to 600.
				setOffset(Math.max(min, Math.min(max, mOffset + Math.round(x - mLastX))));
				mLastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				mIsDragging = false;
				// 拉出超过菜单一半则打开, 否则关闭
				if (mOffset > 0 && mOffset * 2 > mPrimaryMenu.getWidth()) {
					moveTo(STATE_OPEN_PRIMARY, true);
				} else if (mOffset < 0 && -mOffset * 2 > mSecondaryMenu.getWidth()) {
					moveTo(STATE_OPEN_SECONDARY, true);
				} else {
					moveTo(STATE_CLOSE, true);
				}
			} else if (mSlideState != STATE_CLOSE && isTouchOnContent(x, y)) {
				close(true);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 带 layout_role 的布局参数
	 */
	public static class LayoutParams extends MarginLayoutParams {

		public int role = ROLE_CONTENT;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
			// A missing layout_role leaves the child as content.
			role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, ROLE_CONTENT);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			// The role is copied only from another SlideMenu.LayoutParams.
			if (source instanceof LayoutParams) {
				role = ((LayoutParams) source).role;
			}
		}
	}

	/**
	 * 平滑移动内容到目标偏移
	 */
	private final class SlideRunnable implements Runnable {
		private final int mFrom;
		private final int mTo;
		/**
		 * The clock starts on the first frame, so any delay before the post runs is not counted.
		 */
		private long mStartTime = -1;
		/**
		 * Set false by stop, so a run that still fires afterwards does nothing.
		 */
		private boolean mRunning = true;

		SlideRunnable(int from, int to) {
			mFrom = from;
			mTo = to;
		}

		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			}
			// Example: after 125 ms the fraction is 0.5. DecelerateInterpolator turns that into
			// 0.75, so a slide from 0 to 600 reaches 450.
			float fraction = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ANIMATION_DURATION_MS);
			setOffset(mFrom + Math.round((mTo - mFrom) * mInterpolator.getInterpolation(fraction)));
			if (fraction < 1f) {
				postDelayed(this, FRAME_DELAY_MS);
			} else if (mSlideRunnable == this) {
				mSlideRunnable = null;
			}
		}

		void stop() {
			mRunning = false;
			removeCallbacks(this);
		}
	}
}
