/*
 * Each decoded picture is copied from the output buffer to a byte array and its chroma pairs are
 * swapped. YuvImage compresses it to a JPEG at quality 80, which is decoded back to a Bitmap and
 * drawn stretched over the whole canvas. failed only logs, so no further player switch is asked
 * for.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * For devices whose decoder cannot render to the surface: pictures come back to memory
 * (semi-planar YUV) and are drawn on the surface's canvas, scaled to it.
 */
public class AlternateVideoPlayer extends VideoPlayer {

	public AlternateVideoPlayer(int codec, VideoCallFrameActivity activity) {
		super(codec, activity);
	}

	@Override
	Surface outputSurface() {
		// With no output surface, VideoPlayer configures the decoder to keep pictures in its
		// buffers, which show then reads.
		return null;
	}

	@Override
	void show(int out, MediaCodec.BufferInfo info) {
		ByteBuffer buffer = decoder.getOutputBuffer(out);
		// Sizes come from setVideoSize, 320x240 by default: 76800 luma bytes plus half that for
		// chroma, 115200 in all.
		int ySize = width * height;
		byte[] yuv = new byte[ySize * 3 / 2];
		buffer.position(info.offset);
		buffer.get(yuv, 0, Math.min(yuv.length, info.size));
		// The buffer goes back before the slow JPEG round trip, so the decoder can reuse it
		// meanwhile.
		decoder.releaseOutputBuffer(out, false);
		for (int i = ySize; i + 1 < yuv.length; i += 2) { // NV12 to NV21
			byte u = yuv[i];
			yuv[i] = yuv[i + 1];
			yuv[i + 1] = u;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		new YuvImage(yuv, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, jpeg);
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		// With no surface set or no canvas to lock, the picture is dropped.
		Canvas canvas = surface == null ? null : surface.holder.lockCanvas();
		if (canvas == null || bitmap == null)
			return;
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		surface.holder.unlockCanvasAndPost(canvas);
	}

	@Override
	void failed(Exception e) {
		Log.e("AlternateVideoPlayer", "decoder failed", e);
	}
}
