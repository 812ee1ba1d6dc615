/*
 * Receives the position of a tab the user clicked in TabScrollView.
 */
package com.library.dh.widget.tabs;

public interface TabScrollViewListener {
    public void onTabItemSelected(int index);
}
