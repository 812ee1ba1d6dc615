package com.library.dh.widget.ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Label, drawable and typeface setters for a pull-to-refresh loading layout. Each label is shown
 * in one state: pull, release or refreshing.
 */
public interface ILoadingLayout {

	/**
	 * Set the pull to refresh label to display to the user while the Pull-To-Refresh is in the
	 * 'pull' state.
	 * 
	 * @param pullLabel - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the refreshing label to display to the user while the Pull-To-Refresh is refreshing
	 * 
	 * @param refreshingLabel - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the release label to display to the user while the Pull-To-Refresh is in the
	 * 'release' state.
	 * 
	 * @param releaseLabel - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the drawable used in the loading layout.
	 * 
	 * @param imageDrawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
    /**
     * Nullable
     * */
    public void setLastUpdatedLabel(CharSequence label);
    
    /**
     * Typeface used for the layout's text labels.
     */
    public void setTextTypeface(Typeface tf);

}
