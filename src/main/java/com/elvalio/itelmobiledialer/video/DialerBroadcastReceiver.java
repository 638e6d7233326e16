package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

/**
 * Call updates from the dialer. Once the call is back to READY (the other side hung up or the
 * call failed) the video screen closes, as onResume does.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	DialerBroadcastReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (SIPProvider.callState == CallState.READY) {
			VideoCallFrameActivity.sendKillBroadcast(activity, "");
		}
	}
}
