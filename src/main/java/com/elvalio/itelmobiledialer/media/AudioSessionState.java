package com.elvalio.itelmobiledialer.media;

/**
 * RTP audio packets sent in the current call. The call screen clears it for every call.
 */
public final class AudioSessionState {

	public static int counter;
}
