package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * The default decoder failed: the remote video goes on with the alternate player on the same
 * surface. The old receiver is stopped first, since startPlaying binds a new one to the port.
 */
final class OpenDecoderReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	OpenDecoderReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!activity.surfaceReady) {
			return;
		}
		if (activity.videoController != null) {
			activity.videoController.stopReceiving();
		}
		activity.startPlaying(new RenderingSurface(activity.videoSurface.getHolder()), true);
	}
}
