package com.library.dh.widget.wheelview;

/**
 * Receives clicks on wheel items, with the index of the clicked item.
 */
public interface OnWheelClickedListener {
	
	/**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);

}
