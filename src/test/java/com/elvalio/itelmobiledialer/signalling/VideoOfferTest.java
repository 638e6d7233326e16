/*
 * Checks which row of SIPProvider.VIDEO videoRow picks from an SDP body: H264 before H263-1998
 * before plain H263 (payload 34), and -1 for a video port of 0, for only unknown codecs, or for no
 * m=video line.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Which video an INVITE's SDP gets: the screen's preferred codec among those on the m=video line. */
public class VideoOfferTest {
	static final String AUDIO = "c=IN IP4 127.0.0.1\r\nm=audio 4000 RTP/AVP 0 96\r\na=rtpmap:96 telephone-event/8000\r\n";

	@Test
	public void preferredOfferedCodecIsTakenAndARefusedOrUnknownVideoLeavesAVoiceCall() {
		String h263 = "m=video 5000 RTP/AVP 34 98 99\r\na=rtpmap:98 H263-1998/90000\r\na=rtpmap:99 H264/90000\r\n";
		assertEquals("264", SIPProvider.VIDEO[SIPProvider.videoRow(AUDIO + h263)][0]);
		// Payload 99 leaves the format list while its rtpmap line stays, so the rtpmap line alone
		// does not offer H264.
		assertEquals("2631998", SIPProvider.VIDEO[SIPProvider.videoRow(AUDIO + h263.replace(" 99\r", "\r"))][0]);
		assertEquals("263", SIPProvider.VIDEO[SIPProvider.videoRow(AUDIO + "m=video 5000 RTP/AVP 34\r\n")][0]);
		assertEquals(-1, SIPProvider.videoRow(AUDIO + h263.replace("5000", "0")));
		assertEquals(-1, SIPProvider.videoRow(AUDIO + "m=video 5000 RTP/AVP 96\r\na=rtpmap:96 VP8/90000\r\n"));
		assertEquals(-1, SIPProvider.videoRow(AUDIO));
	}
}
