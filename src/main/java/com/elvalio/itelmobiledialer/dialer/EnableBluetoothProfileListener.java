package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * The headset proxy asked for by the Bluetooth button: with a headset connected the call audio
 * goes to it, without one the button goes back off.
 */
final class EnableBluetoothProfileListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	EnableBluetoothProfileListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (!proxy.getConnectedDevices().isEmpty()) {
			Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			this.activity.sendGuiIntent("from_call", "start_bluetooth");
		} else {
			this.activity.bluetoothButton.setChecked(false);
		}
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		this.activity.bluetoothHeadset = null;
	}
}
