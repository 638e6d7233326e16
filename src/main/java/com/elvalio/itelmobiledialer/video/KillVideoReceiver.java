/*
 * Teardown runs in order: the reason toast, then the receiver stops, the Wi-Fi lock is let go and
 * the activity finishes. The last two steps are the same as in UiUpdateTask.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Ends the video screen on kill_video_activity. A non-empty video_crashed reason is shown.
 */
final class KillVideoReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	KillVideoReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra("video_crashed");
		if (reason != null && reason.length() > 0) {
			Toast.makeText(activity.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
		}
		// videoController can be null, so the receiver is stopped only when there is one.
		if (activity.videoController != null) {
			activity.videoController.stopReceiving();
		}
		activity.releaseWifiLock();
		activity.finish();
	}
}
