package com.elvalio.itelmobiledialer.video.encoding;

/**
 * SPS and PPS from the encoder's codec-config output (Annex B). They are sent again before every
 * key frame, so a receiver that joins late or lost them can still decode.
 */
public final class H264ParameterSets {
	byte[] data = new byte[0];
}
