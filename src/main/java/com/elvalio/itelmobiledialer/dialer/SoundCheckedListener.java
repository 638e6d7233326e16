package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the call sound (checked means off) toggle to the dialer.
 */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	SoundCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSoundOff(this.activity, isChecked);
	}
}
