package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;

/**
 * H.263-1998 over RTP (RFC 4629): each packet has the 2-byte payload header. The first packet of
 * a picture sets P and leaves out the picture start code's two zero bytes.
 */
public class H2631998Encoder extends Encoder {

	public H2631998Encoder(int width, int height, VideoCallFrameActivity activity) {
		super("video/3gpp", 97, width, height, activity);
	}

	@Override
	public void sendFrame(byte[] frame, int length, long micros, boolean config) throws IOException {
		if (config)
			return;
		boolean picture = length >= 2 && frame[0] == 0 && frame[1] == 0;
		byte[] payload = new byte[MTU];
		for (int done = picture ? 2 : 0; done < length;) {
			int chunk = Math.min(MTU - 2, length - done);
			payload[0] = (byte) (picture && done == 2 ? 0x04 : 0);
			payload[1] = 0;
			System.arraycopy(frame, done, payload, 2, chunk);
			done += chunk;
			sendPacket(payload, chunk + 2, done == length, micros);
		}
	}
}
