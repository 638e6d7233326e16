package com.elvalio.itelmobiledialer.video.receiving;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * RFC 6184 depacketising: single NAL unit packets and FU-A (what the encoders send), back to an Annex B access
 * unit. A fragment whose start was not seen spoils the frame.
 */
public class H264Receiver extends VideoReceiver {
	static final byte[] START_CODE = { 0, 0, 0, 1 };
	boolean inFragment;

	public H264Receiver(VideoPlayer player) throws SocketException {
		super(player);
	}

	@Override
	void startFrame() {
		inFragment = false;
	}

	@Override
	boolean depacketize(byte[] b, int offset, int length) {
		int type = b[offset] & 0x1F;
		if (type >= 1 && type <= 23) {
			append(START_CODE, 0, 4);
			append(b, offset, length);
			return true;
		}
		if (type != 28 || length < 3)
			return false;
		int header = b[offset + 1];
		if ((header & 0x80) != 0) {
			append(START_CODE, 0, 4);
			append(new byte[] { (byte) ((b[offset] & 0xE0) | (header & 0x1F)) }, 0, 1);
			inFragment = true;
		} else if (!inFragment) {
			return false;
		}
		append(b, offset + 2, length - 2);
		if ((header & 0x40) != 0)
			inFragment = false;
		return true;
	}
}
