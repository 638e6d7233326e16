package com.elvalio.itelmobiledialer.media;

/**
 * RTP packets received in the current call. The call screen clears it for every call.
 */
public final class MediaSessionState {

	public static int counter;
}
