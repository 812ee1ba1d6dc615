package com.library.dh.widget.ptr.internal;

import android.view.View;

/**
 * Splits setting an empty view into a public setter and an internal call that reaches
 * AbsListView's own setEmptyView.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls upto AbsListView#setEmptyView(View).
	 * <p/>
	 * <em>Note: </em> AbsListView does not have this method publicly exposed so
	 * it has to be invoked using reflection or similar methods.
	 * 
	 * @param emptyView - View to set as Empty View
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Should ideally call up to {@link #setEmptyViewInternal(View)} with the
	 * {@link View} passed to it.
	 * 
	 * @param emptyView - View to set as Empty View
	 */
	public void setEmptyView(View emptyView);

}
