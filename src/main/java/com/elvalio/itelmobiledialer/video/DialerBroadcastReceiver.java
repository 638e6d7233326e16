package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Call updates from the dialer (see DialerService): the duration shows the call's own count, and
 * once the call has ended (the other side hung up or the link failed) the screen closes. A plain
 * hang-up needs no toast; any other reason is shown.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	DialerBroadcastReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("duration")) {
			long seconds = intent.getLongExtra("duration", 0);
			activity.timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
		}
		if ("ended".equals(intent.getStringExtra("call_state"))) {
			String reason = intent.getStringExtra("reason");
			VideoCallFrameActivity.sendKillBroadcast(activity, "Bye".equals(reason) ? "" : reason);
		}
	}
}
