/*
 * Lays out child views left to right and starts a new row when the next child would reach the
 * available width, much as words wrap in a paragraph. Children come from a BaseAdapter: a
 * DataSetObserver rebuilds them on each data change and reuses the views kept in a scrap array,
 * matched by position. onMeasure splits the children into RowInfo rows and adds up their heights.
 * onLayout then places the children from those rows, so it relies on the rows built by the last
 * measure pass. A click on a child is reported to the listener as that child's index.
 */
package com.library.dh.widget.viewgroup;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class WrapLayout extends ViewGroup implements View.OnClickListener {
	
	private SparseArray<RowInfo> rows;
	/**
	 * Views kept by adapter position and passed back as convertView on the next rebuild; append
	 * with a key that already exists replaces the view, so there is one view per position.
	 */
	private SparseArray<View> mScrapView;
	
	private BaseAdapter mAdapter;
	private OnWrapListener listener;
	private DataSetObserver mDataSetObserver;

	public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WrapLayout(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		rows = new SparseArray<RowInfo>();
		mScrapView = new SparseArray<View>();
	}

	/**
	 * Registering and then calling notifyDataSetChanged fills the layout at once through
	 * onChanged. The old adapter's observer is unregistered first, so it can no longer rebuild the
	 * children.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		this.mAdapter = adapter;
		// Views built by an earlier adapter are not handed to this one.
		mScrapView.clear();
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {

				@Override
				public void onChanged() {
					// Children are rebuilt from scratch in adapter order, so each child's index
					// equals its adapter position, which onClick relies on.
					removeAllViews();
					int length = mAdapter.getCount();
					for (int i = 0; i < length; i++) {
						View child = mAdapter.getView(i, mScrapView.get(i), null);
						addViewFixed(child);
						child.setOnClickListener(WrapLayout.this);
						mScrapView.append(i, child);
					}
				}

			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mAdapter.notifyDataSetChanged();
		} else {
			removeAllViews();
		}
	}

	private void addViewFixed(View child) {
		if (child != null) {
			// addView rejects a view that already has a parent, so such a view is detached first;
			// a null view is skipped.
			ViewGroup parent = (ViewGroup) child.getParent();
			if (parent != null) {
				parent.removeView(child);
			}
			addView(child);
		}
	}
	
	
	public void setOnWrapListener(OnWrapListener listener){
		this.listener=listener;
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Width left for children inside the padding; the measured width is the full spec size,
		// whatever the spec mode.
		int widhtSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		
		int line = 0;
		int lineWidthRecord = 0;
		int lineMaxHeight = 0;
		
		// rows are rebuilt on every measure pass
		rows.clear();
		
		RowInfo rowInfo = new RowInfo();
		
		for (int i = 0, length = getChildCount(); i < length; i++) {
			
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			
			lineWidthRecord += child.getMeasuredWidth();
			// A row never closes empty: a child wider than the row gets a row of its own.
			if(lineWidthRecord >= widhtSize && rowInfo.size() > 0){
				rowInfo.setLineHeight(lineMaxHeight);
				
				rows.append(line, rowInfo);
				
				line++;
				
				rowInfo = new RowInfo();
				
				lineWidthRecord = child.getMeasuredWidth();
				lineMaxHeight = 0;
			}
			
			if(child.getMeasuredHeight()>lineMaxHeight){
				lineMaxHeight = child.getMeasuredHeight();
			}
			
			rowInfo.addRowView(child);
		}
		
		if(rowInfo.size()>0){
			rowInfo.setLineHeight(lineMaxHeight);
			rows.append(line, rowInfo);
		}
		
		// The height is the padding plus the tallest child of each row; the height spec is not
		// consulted.
		int heightSize = getPaddingTop() + getPaddingBottom();
		for (int i = 0, length = rows.size(); i < length; i++) {
			RowInfo row = rows.get(i);
			heightSize += row.getLineHeight();
		}
		
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int top = getPaddingTop();
		int left = getPaddingLeft();
		
		// Each row starts again at the left padding and moves down by the previous row's height;
		// children are aligned to the top of their row.
		for (int i = 0, length = rows.size(); i < length; i++) {
			RowInfo row = rows.get(i);
			SparseArray<View> rowViews = row.getRowViews();
			for (int j = 0, count=rowViews.size(); j < count; j++) {
				View child = rowViews.get(j);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
			
			top += row.getLineHeight();
			left = getPaddingLeft();
		}
		
	}

	/**
	 * Children of one row in left-to-right order, keyed 0, 1, 2 and so on by the running index,
	 * plus the height of the row's tallest child.
	 */
	class RowInfo {

		private SparseArray<View> rowViews;
		private int lineHeight;
		int index = 0;

		public void addRowView(View view) {
			if (rowViews == null) {
				rowViews = new SparseArray<View>();
			}

			rowViews.append(index, view);

			index++;
		}

		public int size() {
			return rowViews == null ? 0 : rowViews.size();
		}

		public int getLineHeight() {
			return lineHeight;
		}

		public void setLineHeight(int lineHeight) {
			this.lineHeight = lineHeight;
		}

		public SparseArray<View> getRowViews() {
			return rowViews;
		}

	}

	@Override
	public void onClick(View v) {
		if(listener!=null){
			int index = indexOfChild(v);
			listener.onWrapItemClick(index);
		}
	}
	
	public static interface OnWrapListener{
		void onWrapItemClick(int position);
	}

}
