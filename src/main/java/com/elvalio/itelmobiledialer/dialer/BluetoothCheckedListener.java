package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns Bluetooth audio on or off; the activity prompts for the adapter or asks for the headset.
 */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	BluetoothCheckedListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		this.activity.setBluetoothOn(isChecked);
	}
}
