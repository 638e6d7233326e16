package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera frames in (from CameraManager), RTP out: the subclass cuts the codec's output into
 * packets, sent from SIPProvider.datagramSocket to the remote video address. RTP timestamps run
 * on the 90 kHz video clock from setStartTime.
 */
public abstract class Encoder {
	/** Largest RTP payload. */
	static final int MTU = 1400;
	final String mime;
	final int payloadType;
	final int width;
	final int height;
	final VideoCallFrameActivity activity;
	final int ssrc = new Random().nextInt();
	MediaCodec codec;
	long startTime;
	int sequence = new Random().nextInt(0x10000);
	// Frames come on the main thread, which may not use the network: one sender, in order.
	final ExecutorService sender = Executors.newSingleThreadExecutor();

	Encoder(String mime, int payloadType, int width, int height, VideoCallFrameActivity activity) {
		this.mime = mime;
		this.payloadType = payloadType;
		this.width = width;
		this.height = height;
		this.activity = activity;
	}

	public void setStartTime(long micros) {
		startTime = micros;
	}

	public void start() throws IOException {
		int index = activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("video_bitrate", 2);
		MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
		format.setInteger(MediaFormat.KEY_BIT_RATE, VideoBitrates.kbps[index] * 1000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		codec = MediaCodec.createEncoderByType(mime);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
	}

	public void stop() {
		if (codec != null)
			codec.stop();
	}

	public void release() {
		if (codec != null)
			codec.release();
		codec = null;
		sender.shutdown();
	}

	/** One NV21 preview frame; whatever the codec has ready is sent at once. */
	public synchronized void encodeFrame(byte[] frame) throws IOException {
		if (codec == null)
			return;
		long now = System.nanoTime() / 1000;
		int in = codec.dequeueInputBuffer(10000);
		if (in >= 0) {
			byte[] converted = ColorFormatAndRotationHandler.toEncoderFormat(frame);
			ByteBuffer buffer = codec.getInputBuffer(in);
			buffer.clear();
			int length = Math.min(converted.length, buffer.remaining());
			buffer.put(converted, 0, length);
			codec.queueInputBuffer(in, 0, length, now - startTime, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int out;
		while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (out < 0)
				continue;
			ByteBuffer buffer = codec.getOutputBuffer(out);
			byte[] data = new byte[info.size];
			buffer.position(info.offset);
			buffer.get(data);
			codec.releaseOutputBuffer(out, false);
			sendFrame(data, data.length, startTime + info.presentationTimeUs,
					(info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
		}
	}

	/** Packetises one encoded frame (or codec config, which goes out with the next frame). */
	public abstract void sendFrame(byte[] frame, int length, long micros, boolean config) throws IOException;

	/** One RTP packet; marker is set on the last packet of a frame. Hold sends none. */
	final void sendPacket(byte[] payload, int length, boolean marker, long micros) throws IOException {
		if (VideoCallFrameActivity.onHold) {
			return;
		}
		byte[] packet = new byte[12 + length];
		long timestamp = (micros - startTime) * 9 / 100;
		packet[0] = (byte) 0x80;
		packet[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
		packet[2] = (byte) (sequence >> 8);
		packet[3] = (byte) sequence;
		for (int i = 0; i < 4; i++) {
			packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
			packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		}
		System.arraycopy(payload, 0, packet, 12, length);
		sequence = (sequence + 1) & 0xFFFF;
		sender.execute(() -> {
			try {
				SIPProvider.datagramSocket.send(new DatagramPacket(packet, packet.length,
						InetAddress.getByName(SIPProvider.remoteVideoHost), SIPProvider.remoteVideoPort));
			} catch (IOException e) {
				// the call's socket closed: nothing more to send
			}
		});
	}
}
