package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * When the DTMF pad opens, the handle shows the close-pad icon, as in the video call screen.
 */
final class DrawerOpenListener implements OnDrawerOpenListener {

	final CallFrameGUIActivity activity;

	DrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened() {
		this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
