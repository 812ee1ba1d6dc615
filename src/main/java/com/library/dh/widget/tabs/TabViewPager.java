/*
 * Stacks a TabScrollView strip and a ViewPager in one container and keeps them in step. A tab
 * click moves the pager through the tab listener. The pager's page-selected callback then calls
 * setCurrentIndex, which selects the tab, sets the pager item and notifies the
 * TabViewPagerListener. The strip's height and whether it sits above or below the pager come from
 * XML attributes.
 */
package com.library.dh.widget.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.library.dh.R;
import com.library.dh.listener.OnSimplePageChangedListener;
import com.library.dh.utils.ScreenUtils;

public class TabViewPager extends ViewGroup {

    protected TabScrollView mTab;
    protected ViewPager mContent;
    /**
     * Values of the tabalign attribute. onLayout handles only these two, so any other value leaves
     * both children unplaced.
     */
    private final int ALIGN_TOP = 0;
    private final int ALIGN_BOTTOM = 1;
    private int tabHeight = 0;
    private TabViewPagerListener listener;
    private int align;

    public TabViewPager(Context context) {
        this(context, null);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // tabHeight defaults to 60dp converted to pixels, and align defaults to ALIGN_TOP.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabViewPager);
        align = ta.getInt(R.styleable.TabViewPager_tabalign, ALIGN_TOP);
        tabHeight = ta.getDimensionPixelSize(R.styleable.TabViewPager_tabHeight,
                ScreenUtils.getInstanse().dp2px(context, 60));
        ta.recycle();
        mTab = new TabScrollView(context);
        mContent = new ViewPager(context, attrs);
        addView(mTab);
        addView(mContent);
        // Tab clicks move the pager with animation; the pager's selection callback then finishes
        // the sync through setCurrentIndex.
        mTab.setOnTabScrollViewListener(new TabScrollViewListener() {
            @Override
            public void onTabItemSelected(int index) {
                mContent.setCurrentItem(index, true);
            }
        });
        mContent.setOnPageChangeListener(new OnSimplePageChangedListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widhtMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mTab, widthMeasureSpec, MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
        // The pager gets the height the tab strip leaves. With 1000px available and a 120px strip,
        // the pager is measured at exactly 880px.
        int contentHeight = heightMeasureSpecSize - mTab.getMeasuredHeight();
        measureChild(mContent, widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(widhtMeasureSpecSize, heightMeasureSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = getMeasuredWidth();
        if (align == ALIGN_TOP) {
            mTab.layout(0, 0, right, mTab.getMeasuredHeight());
            mContent.layout(0, mTab.getMeasuredHeight(), right, getMeasuredHeight());
        } else if (align == ALIGN_BOTTOM) {
            mContent.layout(0, 0, right, mContent.getMeasuredHeight());
            mTab.layout(0, mContent.getMeasuredHeight(), right, getMeasuredHeight());
        }
    }
    
    /**
     * Tabs are built at once, because TabScrollView.setAdapter triggers an immediate rebuild.
     */
    public void setTabAdapter(BaseAdapter adapter) {
        mTab.setAdapter(adapter);
    }

    public void setContentAdapter(PagerAdapter adapter) {
        mContent.setAdapter(adapter);
    }

    /**
     * Called directly or from the pager callback. Each time it runs it selects the tab, moves the
     * pager and notifies the listener.
     */
    public void setCurrentIndex(int index) {
        mTab.setCurrentIndex(index);
        mContent.setCurrentItem(index, true);
        if (listener != null) {
            listener.onTabItemSelected(index);
        }
    }

    public void setOnTabViewPagerListener(TabViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any exception thrown by the base restore is caught and discarded instead of propagating.
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e){

        }
    }

}
