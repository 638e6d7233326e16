/*
 * Hands the call screen's speaker switch to CallFrameGUIActivity.setSpeaker, passing its new
 * checked state, so the screen's own code switches the audio route.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the speaker toggle to the dialer.
 */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	SpeakerCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSpeaker(this.activity, isChecked);
	}
}
