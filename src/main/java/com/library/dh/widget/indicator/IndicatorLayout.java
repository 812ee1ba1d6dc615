/*
 * Stacks a full-size ViewPager with a strip of page dots along the bottom edge and keeps the dots
 * in step with the pager. Page selections move the highlight through the pager's listener. Setting
 * an adapter, and each data change it reports, resets the dot count and highlights the first dot.
 * With a positive duration the layout posts itself, and each run advances one page, wrapping to
 * the first, and then posts again; visibility changes stop and restart that loop.
 */
package com.library.dh.widget.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.common.base.Optional;
import com.library.dh.listener.OnSimplePageChangedListener;

/**
 * 滑动选择指示器布局
 *
 */
public class IndicatorLayout extends RelativeLayout implements Runnable {
    /**
     * Built in code rather than read from XML; callers reach it only through setAdapter.
     */
    private ViewPager mVp;
    private IndicatorPointers pointers;
    /**
     * Absent means no auto scroll; run and onVisibilityChanged both check it.
     */
    private Optional<Long> autoScrollDuration = Optional.fromNullable(null);
    /**
     * Kept so setAdapter can unregister it from the adapter being replaced.
     */
    private DataSetObserver mDataSetObserver = null;

    public IndicatorLayout(Context context) {
        super(context);
        init(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mVp = new ViewPager(context);
        mVp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVp.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mVp.setOnPageChangeListener(new OnSimplePageChangedListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page selection, whether from a swipe or from the auto scroll, moves the
                // highlight.
                pointers.setSelectIndex(position);
            }
        });
        addView(mVp);
        pointers = new IndicatorPointers(context);
        LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparam.addRule(ALIGN_PARENT_BOTTOM);
        pointers.setLayoutParams(lparam);
        addView(pointers);
    }

    /**
     * Without an adapter the dots keep their current count and highlight.
     */
    private void setSelectPointIndex(int index) {
        PagerAdapter pagerdapter = mVp.getAdapter();
        if (null != pagerdapter) {
            int counts = pagerdapter.getCount();
            pointers.setPointSize(counts);
            pointers.setSelectIndex(index);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LayoutParams lp = (LayoutParams) pointers.getLayoutParams();
        // The strip takes a ninth of the layout height, e.g. 50 px in a 450 px layout.
        lp.height = h / 9;
        pointers.setLayoutParams(lp);
        // Asked for during this layout pass, which then lays the strip out at its old height: lay out again after it.
        post(new Runnable() {
            @Override
            public void run() {
                pointers.requestLayout();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // With auto scroll on, hiding the view stops the loop and showing it schedules the next
        // step again, in place of one already scheduled (setDuration before attaching posts one).
        if (autoScrollDuration.isPresent()) {
            removeCallbacks(this);
            if (visibility == View.VISIBLE) {
                postDelayed(this, autoScrollDuration.get());
            }
        }
    }

    @Override
    public void run() {
        PagerAdapter adapter = mVp.getAdapter();
        if (autoScrollDuration.isPresent()
                && null != adapter) {
            int currentItem = mVp.getCurrentItem();
            int pageCount = adapter.getCount();
            if (pageCount > 0) {
                // Example: on page 4 of 5 the next item is (4 + 1) % 5 = 0, so the pager scrolls
                // back to the first page.
                currentItem = (currentItem + 1) % pageCount;
                setSelectPointIndex(currentItem);
                mVp.setCurrentItem(currentItem, true);
            }
            // Reposted even when there are no pages, so the loop keeps going until pages appear or
            // the duration is cleared.
            postDelayed(this, autoScrollDuration.get());
        }
    }

    public void setAdapter(PagerAdapter pageAdapter) {
        PagerAdapter adapter = mVp.getAdapter();
        if (adapter != null
                && mDataSetObserver != null) {
            // Detaches the observer from the old adapter before the pager switches adapters.
            adapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mVp.setAdapter(pageAdapter);
        if (null != pageAdapter) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    setSelectPointIndex(0);
                }
            };
            pageAdapter.registerDataSetObserver(mDataSetObserver);
            // Sets the dot count for the new adapter's pages; a null adapter leaves the dots as
            // they were.
            setSelectPointIndex(0);
        }
    }

    /**
     * 设置自动滚动 如果小于等于0表示不自动滚动
     */
    public void setDuration(long duration) {
        // A duration of 0 or less clears the duration. An already posted run then finds it empty and
        // does not repost; a new duration replaces the one scheduled.
        Long tmpDuration = duration <= 0 ? null : duration;
        autoScrollDuration = Optional.fromNullable(tmpDuration);
        if (autoScrollDuration.isPresent()) {
            removeCallbacks(this);
            postDelayed(this, autoScrollDuration.get());
        }
    }
}
