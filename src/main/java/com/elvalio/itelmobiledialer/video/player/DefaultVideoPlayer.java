package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * The decoder renders straight onto the remote surface. If it cannot be had or fails, the screen
 * is asked (open_ffmpeg_decoder) to go on with AlternateVideoPlayer.
 */
public class DefaultVideoPlayer extends VideoPlayer {
	boolean failed;

	public DefaultVideoPlayer(int codec, VideoCallFrameActivity activity) {
		super(codec, activity);
	}

	@Override
	Surface outputSurface() {
		return surface == null ? null : surface.holder.getSurface();
	}

	@Override
	void show(int out, MediaCodec.BufferInfo info) {
		decoder.releaseOutputBuffer(out, true);
	}

	@Override
	void failed(Exception e) {
		Log.e("DefaultVideoPlayer", "decoder failed", e);
		if (!failed && activity != null)
			VideoCallFrameActivity.sendOpenDecoderBroadcast(activity);
		failed = true;
	}
}
