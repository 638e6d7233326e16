/*
 * When the DTMF pad reports that it has closed, this sets the call screen's handle image to the
 * closed-pad drawable on the activity given at construction.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadCloseListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class CallFrameDtmfCloseListener implements DtmfPadCloseListener {
	
	final CallFrameGUIActivity activity;

	CallFrameDtmfCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClose() {
		this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
	
}
