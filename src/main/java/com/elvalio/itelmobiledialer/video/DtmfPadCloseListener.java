package com.elvalio.itelmobiledialer.video;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Undoes DtmfPadListener's styling when the DTMF drawer closes, as the keypad button's close
 * branch does.
 */
final class DtmfPadCloseListener implements com.elvalio.itelmobiledialer.customview.DtmfPadCloseListener {
	final VideoCallFrameActivity activity;

	DtmfPadCloseListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClose() {
		activity.handleButton.setImageResource(R.drawable.lbl_keypad);
		activity.keypadButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
	}
}
