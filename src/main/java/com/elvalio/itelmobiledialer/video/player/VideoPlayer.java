package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.nio.ByteBuffer;

/**
 * Decodes the frames a receiver puts together (codec 264: Annex B access units; 263: H.263
 * pictures) with the device's decoder. Subclasses say where the pictures go.
 */
public abstract class VideoPlayer {
	final int codec;
	final VideoCallFrameActivity activity;
	int width = 320;
	int height = 240;
	RenderingSurface surface;
	MediaCodec decoder;

	VideoPlayer(int codec, VideoCallFrameActivity activity) {
		this.codec = codec;
		this.activity = activity;
	}

	public void setVideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSurface(RenderingSurface surface) {
		this.surface = surface;
	}

	/** Called on the receiver's thread with each whole frame. */
	public synchronized void decodeFrame(byte[] frame, long timestamp) {
		try {
			if (decoder == null) {
				decoder = MediaCodec.createDecoderByType(codec == 264 ? "video/avc" : "video/3gpp");
				decoder.configure(MediaFormat.createVideoFormat(codec == 264 ? "video/avc" : "video/3gpp",
						width, height), outputSurface(), null, 0);
				decoder.start();
			}
			int in = decoder.dequeueInputBuffer(10000);
			if (in < 0)
				return; // decoder busy: this frame is skipped
			ByteBuffer buffer = decoder.getInputBuffer(in);
			buffer.clear();
			buffer.put(frame, 0, Math.min(frame.length, buffer.remaining()));
			decoder.queueInputBuffer(in, 0, buffer.position(), timestamp * 100 / 9, 0);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int out;
			while ((out = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER)
				if (out >= 0)
					show(out, info);
		} catch (Exception e) {
			decoder = null;
			failed(e);
		}
	}

	abstract Surface outputSurface();

	/** One decoded picture, still in output buffer out; the subclass releases it. */
	abstract void show(int out, MediaCodec.BufferInfo info);

	abstract void failed(Exception e);

	public void stop() {
		if (decoder != null)
			decoder.stop();
	}

	public synchronized void release() {
		if (decoder != null)
			decoder.release();
		decoder = null;
	}
}
