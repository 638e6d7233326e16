package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothProfile;

/**
 * The same headset check as the Bluetooth button's, made again when the screen resumes.
 */
final class ResumeBluetoothProfileListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	ResumeBluetoothProfileListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		new EnableBluetoothProfileListener(this.activity).onServiceConnected(profile, proxy);
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		this.activity.bluetoothHeadset = null;
	}
}
