package com.elvalio.itelmobiledialer.video.receiving;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * RFC 2190 depacketising: the mode A, B or C header (4, 8 or 12 bytes, by F and P) is skipped.
 * SBIT and EBIT mark bits that belong to the neighbouring packet: a first byte with SBIT is
 * joined to the previous packet's last byte.
 */
public class H263Receiver extends VideoReceiver {

	public H263Receiver(VideoPlayer player) throws SocketException {
		super(player);
	}

	@Override
	boolean depacketize(byte[] b, int offset, int length) {
		int header = (b[offset] & 0x80) == 0 ? 4 : (b[offset] & 0x40) == 0 ? 8 : 12;
		int sbit = (b[offset] >> 3) & 7;
		int ebit = b[offset] & 7;
		if (length <= header)
			return false;
		int start = offset + header;
		if (sbit != 0) {
			if (frameLength == 0)
				return false;
			frame[frameLength - 1] |= (byte) (b[start] & (0xFF >> sbit));
			start++;
		}
		append(b, start, offset + length - start);
		if (ebit != 0 && frameLength > 0)
			frame[frameLength - 1] &= (byte) (0xFF << ebit);
		return true;
	}
}
