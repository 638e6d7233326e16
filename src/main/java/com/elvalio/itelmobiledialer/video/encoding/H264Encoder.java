package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * H.264 over RTP (RFC 6184, packetization mode 1): a NAL unit that fits goes in one packet
 * (single NAL unit packet), a larger one is cut into FU-A fragments.
 */
public class H264Encoder extends Encoder {
	final H264ParameterSets parameterSets = new H264ParameterSets();

	public H264Encoder(int width, int height, VideoCallFrameActivity activity) {
		super("video/avc", 96, width, height, activity);
	}

	@Override
	public void sendFrame(byte[] frame, int length, long micros, boolean config) throws IOException {
		if (config) {
			parameterSets.data = java.util.Arrays.copyOf(frame, length);
			return;
		}
		List<int[]> units = nalUnits(frame, length);
		boolean keyFrame = false;
		for (int[] unit : units)
			keyFrame |= (frame[unit[0]] & 0x1F) == 5;
		if (keyFrame) {
			List<int[]> sets = nalUnits(parameterSets.data, parameterSets.data.length);
			for (int[] unit : sets)
				sendNal(parameterSets.data, unit[0], unit[1], false, micros);
		}
		for (int i = 0; i < units.size(); i++)
			sendNal(frame, units.get(i)[0], units.get(i)[1], i == units.size() - 1, micros);
	}

	private void sendNal(byte[] b, int offset, int length, boolean last, long micros) throws IOException {
		if (length <= MTU) {
			sendPacket(java.util.Arrays.copyOfRange(b, offset, offset + length), length, last, micros);
			return;
		}
		byte[] payload = new byte[MTU];
		payload[0] = (byte) ((b[offset] & 0xE0) | 28); // FU indicator: NRI of the NAL, type FU-A
		for (int done = 1; done < length;) {
			int chunk = Math.min(MTU - 2, length - done);
			boolean end = done + chunk == length;
			payload[1] = (byte) ((done == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | (b[offset] & 0x1F));
			System.arraycopy(b, offset + done, payload, 2, chunk);
			sendPacket(payload, chunk + 2, last && end, micros);
			done += chunk;
		}
	}

	/** {offset, length} of each NAL unit of an Annex B stream, start codes left out. */
	static List<int[]> nalUnits(byte[] b, int length) {
		List<int[]> units = new ArrayList<int[]>();
		int start = -1;
		for (int i = 0; i + 2 < length; i++) {
			if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
				if (start >= 0)
					units.add(new int[] { start, (i > 0 && b[i - 1] == 0 ? i - 1 : i) - start });
				start = i + 3;
				i += 2;
			}
		}
		if (start < 0 && length > 0)
			start = 0; // no start code: one bare NAL unit
		if (start >= 0 && start < length)
			units.add(new int[] { start, length - start });
		return units;
	}
}
