/*
 * Shows adapter-built tabs in a horizontal scrolling strip, where each tab takes one sixth of the
 * visible width. setAdapter registers an observer whose onChanged rebuilds the inner LinearLayout
 * from the adapter. It reuses views cached by position in mScrapView and makes this view the click
 * listener of each tab. A click finds the tab's position in the container, marks that tab selected
 * through setCurrentIndex, which scrolls it into view when needed, and then reports the position
 * to the TabScrollViewListener. onMeasure and onLayout size and place every tab by that same fixed
 * slot width.
 */
package com.library.dh.widget.tabs;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabScrollView extends HorizontalScrollView implements View.OnClickListener {

    private BaseAdapter mAdapter;
    /**
     * Kept so setAdapter can unregister it from the previous adapter before switching to a new
     * one.
     */
    private DataSetObserver mDataSetObserver;
    private SparseArray<View> mScrapView = new SparseArray<View>();// 用于存放view实例，防止重新绘制时新建实例，增加耗时

    private final int tabMaxCount = 6;// 每个页面上最多的标签数
    /**
     * Sole direct child of the scroll view; every tab view is added to it.
     */
    private LinearLayout container;
    /**
     * Tab currently marked selected; setCurrentIndex deselects it before selecting another.
     */
    private View mCurrentView;
    private TabScrollViewListener listener;

    public TabScrollView(Context context) {
        this(context, null);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = container.getChildCount();
        int maxWidth = 0;
        // Each tab is forced to exactly this width. At 720px that is 120px, so eight tabs make the
        // strip 960px wide and scrollable, while three tabs (360px) are widened below to the full
        // 720px.
        int childWidth = widthSize / tabMaxCount;
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            maxWidth += child.getMeasuredWidth();
        }

        if (maxWidth <= widthSize) {
            maxWidth = widthSize;
        }
        measureChild(container, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        setMeasuredDimension(maxWidth, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs first and is then overridden: the container is centred vertically
        // and tabs are put in fixed slots from the left edge.
        super.onLayout(changed, l, t, r, b);
        int childWidth = (r - l) / tabMaxCount;
        int childHeight = container.getMeasuredHeight();
        int top = (getMeasuredHeight() - childHeight) / 2;
        container.layout(0, top, getMeasuredWidth(), top + childHeight);
        int len = container.getChildCount();
        for (int i = 0; i < len; i++) {
            View child = container.getChildAt(i);
            int cHeight = child.getMeasuredHeight();
            child.layout(childWidth * i, 0, childWidth * (i + 1), cHeight);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        container.removeAllViews();
        // Views built by an earlier adapter are not handed to this one.
        mScrapView.clear();
        smoothScrollTo(0, 0);
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Rebuilt from the adapter, so no stale tab is left.
                    container.removeAllViews();
                    // getView receives the view cached for position i as its convertView, so tab
                    // views from the last rebuild can be reused.
                    final int count = mAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        View view = mAdapter.getView(i, mScrapView.get(i), null);
                        if (view != null) {
                            // A reused view may still be attached, and addView throws if the view
                            // already has a parent, so it is detached first.
                            ViewGroup vg = (ViewGroup) view.getParent();
                            if (vg != null) {
                                vg.removeView(view);
                            }
                            container.addView(view);
                            view.setOnClickListener(TabScrollView.this);
                            // Stores the view under its position so the next rebuild can pass it
                            // back to getView.
                            mScrapView.append(i, view);
                        }
                    }
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
            // notifyDataSetChanged calls onChanged at once, so the tabs exist before setAdapter
            // returns; a null adapter leaves the strip empty.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnTabScrollViewListener(TabScrollViewListener listener) {
        this.listener = listener;
    }

    public void setCurrentIndex(int index) {
        // With no tabs lastIndex is -1, so no index passes. Picking the tab that is already
        // current is also a no-op.
        int lastIndex = container.getChildCount() - 1;
        if (index <= lastIndex && container.getChildAt(index) != mCurrentView) {
            if (mCurrentView != null) {
                mCurrentView.setSelected(false);
            }
            View child = container.getChildAt(index);
            child.setSelected(true);
            // Scrolls only when the tab lies wholly outside the range tested here, bringing its
            // left edge to the start of the strip.
            if (child.getLeft() >= getRight() + getScrollX() || child.getRight() <= getLeft() + getScrollX()) {
                smoothScrollTo(child.getLeft(), 0);
            }
            mCurrentView = child;
        }
    }

    @Override
    public void onClick(View v) {
        // The child position equals the adapter position when getView returned a view for every
        // position, since tabs are added in order.
        int index = container.indexOfChild(v);
        setCurrentIndex(index);
        if (listener != null) {
            // The listener is told even when the clicked tab was already selected.
            listener.onTabItemSelected(index);
        }
    }
}
