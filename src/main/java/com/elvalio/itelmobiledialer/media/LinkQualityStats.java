package com.elvalio.itelmobiledialer.media;

/**
 * Received and missing RTP packets since the last reading. Missing packets are the gaps in the
 * sequence numbers; a late packet (behind the last one) counts as received only.
 */
public final class LinkQualityStats {

	private static int received;
	private static int missing;
	private static int lastSeq = -1;

	public static synchronized void onPacket(int seq) {
		int gap = (seq - lastSeq - 1) & 0xFFFF;
		if (lastSeq < 0 || gap < 0x8000) {
			if (lastSeq >= 0) {
				missing += gap;
			}
			lastSeq = seq;
		}
		received++;
	}

	/** A new stream starts: its first packet has no predecessor. */
	public static synchronized void newStream() {
		lastSeq = -1;
		received = 0;
		missing = 0;
	}

	public static synchronized int getReceivedCount() {
		return received;
	}

	public static synchronized int getMissingCount() {
		return missing;
	}

	public static synchronized void resetMissingCount() {
		missing = 0;
	}

	public static synchronized void resetReceivedCount() {
		received = 0;
	}
}
