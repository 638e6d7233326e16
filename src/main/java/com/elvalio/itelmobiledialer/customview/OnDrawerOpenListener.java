package com.elvalio.itelmobiledialer.customview;

/**
 * Told when MultiDirectionSlidingDrawer has opened.
 */
public interface OnDrawerOpenListener {

	void onDrawerOpened();
}
