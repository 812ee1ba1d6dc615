/*
 * Receives the index each time TabViewPager.setCurrentIndex runs.
 */
package com.library.dh.widget.tabs;

public interface TabViewPagerListener {
    public void onTabItemSelected(int index);
}
