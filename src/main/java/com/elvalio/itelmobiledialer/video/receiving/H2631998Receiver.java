package com.elvalio.itelmobiledialer.video.receiving;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * RFC 4629 depacketising: the 2-byte header and any VRC byte and extra picture header are
 * skipped; P puts back the two zero bytes of the start code.
 */
public class H2631998Receiver extends VideoReceiver {

	public H2631998Receiver(VideoPlayer player) throws SocketException {
		super(player);
	}

	@Override
	boolean depacketize(byte[] b, int offset, int length) {
		boolean p = (b[offset] & 0x04) != 0;
		boolean v = (b[offset] & 0x02) != 0;
		int plen = ((b[offset] & 0x01) << 5) | ((b[offset + 1] & 0xF8) >> 3);
		int skip = 2 + (v ? 1 : 0) + plen;
		if (length < skip)
			return false;
		if (p)
			append(new byte[2], 0, 2);
		append(b, offset + skip, length - skip);
		return true;
	}
}
