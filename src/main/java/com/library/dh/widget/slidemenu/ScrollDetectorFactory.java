/*
 * Supplies a ScrollDetectors.ScrollDetector for the view passed to it.
 */
package com.library.dh.widget.slidemenu;

import android.view.View;

public interface ScrollDetectorFactory {

	public ScrollDetectors.ScrollDetector newScrollDetector(View v);
}
