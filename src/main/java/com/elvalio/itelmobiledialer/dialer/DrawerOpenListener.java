package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * When the DTMF pad opens, the handle shows the keypad label, so that open and closed look apart
 * (CallFrameDtmfCloseListener puts the close-pad icon back).
 */
final class DrawerOpenListener implements OnDrawerOpenListener {

	final CallFrameGUIActivity activity;

	DrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened() {
		this.activity.handleImage.setImageResource(R.drawable.lbl_keypad);
	}
}
