/*
 * Hands the call screen's mute switch to CallFrameGUIActivity.setMute, passing its new checked
 * state, so the screen's own code decides what muting does.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the microphone mute toggle to the dialer.
 */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	MuteCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setMute(this.activity, isChecked);
	}
}
