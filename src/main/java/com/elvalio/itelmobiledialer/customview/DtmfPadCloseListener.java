package com.elvalio.itelmobiledialer.customview;

/**
 * Told when MultiDirectionSlidingDrawer has closed.
 */
public interface DtmfPadCloseListener {

	void onClose();
}
