/*
 * Header or footer view for a pull-to-refresh list, built from one inflated layout holding an
 * image, a progress bar, a main text and a sub text. A caller moves it through states: onPull with
 * the pulled fraction while dragging, pullToRefresh and releaseToRefresh as the release threshold
 * is crossed each way, refreshing while loading, and reset afterwards. With ROTATE the image turns
 * in proportion to the pull, and with FLIP it stays put until release turns it half a circle. The
 * label setters only store text, so a new label appears at the next state call that shows it.
 */
package com.library.dh.widget.ptr.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.library.dh.R;
import com.library.dh.widget.ptr.ILoadingLayout;
import com.library.dh.widget.ptr.PullToRefreshBase.AnimationStyle;
import com.library.dh.widget.ptr.PullToRefreshBase.Mode;

/**
 * 下拉刷新的头部/底部布局 (pull_to_refresh_header_vertical). ROTATE 样式随拉动旋转图标, FLIP 样式在可释放时翻转箭头
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private final AnimationStyle mAnimationStyle;
	// 底部布局的箭头方向相反
	private final float mBaseRotation;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	public LoadingLayout(Context context, Mode mode, AnimationStyle animationStyle) {
		super(context);
		mAnimationStyle = animationStyle;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

		// Footers with FLIP start at 180 degrees, so their arrow points the other way. ROTATE
		// keeps base 0 for headers and footers alike.
		boolean isFooter = mode == Mode.PULL_FROM_END;
		mBaseRotation = isFooter && animationStyle == AnimationStyle.FLIP ? 180f : 0f;
		// Only the pull label differs between header and footer. The refreshing and release labels
		// are the same for both.
		mPullLabel = context.getString(isFooter ? R.string.string_pull_to_loadmore : R.string.string_pull_to_refresh);
		mRefreshingLabel = context.getString(R.string.string_refreshing);
		mReleaseLabel = context.getString(R.string.string_release_to_refresh);
		setLoadingDrawable(context.getResources().getDrawable(
				animationStyle == AnimationStyle.FLIP ? R.drawable.default_ptr_flip : R.drawable.default_ptr_rotate));
		// Puts the view in its idle state: pull label, image visible at base rotation, progress
		// bar gone.
		reset();
	}

	/**
	 * 拉动中, scale 为拉出的距离与布局高度之比
	 */
	public void onPull(float scale) {
		if (mAnimationStyle == AnimationStyle.ROTATE) {
			// Example: scale 0.5 turns the image to base + 45 degrees. FLIP ignores the pull
			// amount.
			mHeaderImage.setRotation(mBaseRotation + scale * 90f);
		}
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		if (mAnimationStyle == AnimationStyle.FLIP) {
			// Going back under the threshold turns the FLIP arrow back to its base direction.
			mHeaderImage.setRotation(mBaseRotation);
		}
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		if (mAnimationStyle == AnimationStyle.FLIP) {
			// Half a turn flips the arrow. For a FLIP footer this gives 360 degrees, which points
			// the same way as 0.
			mHeaderImage.setRotation(mBaseRotation + 180f);
		}
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		// INVISIBLE rather than GONE keeps the image's space in the layout while the progress bar
		// shows.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setRotation(mBaseRotation);
		mHeaderProgress.setVisibility(View.GONE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The new label is stored only, and is shown on the next pullToRefresh or reset.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// Null or empty text hides the sub text entirely instead of leaving an empty line.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// The typeface applies to the main text only. The sub text keeps its own.
		mHeaderText.setTypeface(tf);
	}
}
