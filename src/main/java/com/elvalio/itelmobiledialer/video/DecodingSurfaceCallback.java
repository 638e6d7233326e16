/*
 * Tracks the remote video surface. Creation sets surfaceReady and starts the default player
 * (false) on a new RenderingSurface. Destruction clears the flag, stops the receiver and releases
 * the player. OpenDecoderReceiver reads surfaceReady before it restarts playback.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * Starts the remote video player and receiver once the remote surface exists. Stops both when it
 * goes away.
 */
final class DecodingSurfaceCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;

	DecodingSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.i("decodingCallback", "surfaceCreated");
		activity.surfaceReady = true;
		activity.startPlaying(new RenderingSurface(holder), false);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so a decoder-switch broadcast arriving now finds no surface and does
		// nothing.
		activity.surfaceReady = false;
		if (activity.videoController != null) {
			activity.videoController.stopReceiving();
		}
		if (activity.player != null) {
			activity.player.stop();
			activity.player.release();
			// Nulled so a second destroy or a later check skips the released player.
			activity.player = null;
		}
	}
}
