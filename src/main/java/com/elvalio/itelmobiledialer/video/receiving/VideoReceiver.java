package com.elvalio.itelmobiledialer.video.receiving;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Receives the remote video RTP on SIPProvider.localVideoPort. The subclass appends each packet's
 * payload to the frame; the marker bit hands the frame to the player. A frame with a lost or
 * malformed packet is dropped whole, and playing resumes with the next one.
 */
public abstract class VideoReceiver implements Runnable {
	final VideoPlayer player;
	final DatagramSocket socket;
	volatile boolean running;
	byte[] frame = new byte[65536];
	int frameLength;
	boolean broken;
	long frameTimestamp = -1;
	int expectedSequence = -1;

	VideoReceiver(VideoPlayer player) throws SocketException {
		this.player = player;
		socket = new DatagramSocket(SIPProvider.localVideoPort);
	}

	public void start() {
		running = true;
		new Thread(this, "VideoReceiver").start();
	}

	public void stopReceiving() {
		running = false;
		socket.close();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (running) {
			try {
				packet.setLength(buffer.length);
				socket.receive(packet);
			} catch (IOException e) {
				break; // closed by stopReceiving
			}
			onPacket(buffer, packet.getLength());
		}
	}

	/** One RTP packet (RFC 3550): header, CSRCs, extension and padding are skipped. */
	final void onPacket(byte[] b, int length) {
		if (length < 12 || (b[0] & 0xC0) != 0x80)
			return;
		int offset = 12 + 4 * (b[0] & 0x0F);
		if ((b[0] & 0x10) != 0 && offset + 4 <= length)
			offset += 4 + 4 * (((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF));
		int end = (b[0] & 0x20) != 0 ? length - (b[length - 1] & 0xFF) : length;
		int sequence = ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
		long timestamp = ((b[4] & 0xFFL) << 24) | ((b[5] & 0xFF) << 16) | ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
		boolean lost = expectedSequence >= 0 && sequence != expectedSequence;
		expectedSequence = (sequence + 1) & 0xFFFF;
		if (timestamp != frameTimestamp) {
			// a new frame; a previous one whose marker never came is dropped
			frameLength = 0;
			broken = false;
			frameTimestamp = timestamp;
			startFrame();
		}
		if (lost || offset >= end || !depacketize(b, offset, end - offset))
			broken = true;
		if ((b[1] & 0x80) != 0) {
			if (!broken && frameLength > 0)
				player.decodeFrame(Arrays.copyOf(frame, frameLength), timestamp);
			frameLength = 0;
			broken = true; // nothing more belongs to this timestamp
		}
	}

	final void append(byte[] b, int offset, int length) {
		if (frameLength + length > frame.length)
			frame = Arrays.copyOf(frame, Math.max(frame.length * 2, frameLength + length));
		System.arraycopy(b, offset, frame, frameLength, length);
		frameLength += length;
	}

	void startFrame() {
	}

	/** Appends the payload to the frame; false if it cannot be used. */
	abstract boolean depacketize(byte[] b, int offset, int length);
}
