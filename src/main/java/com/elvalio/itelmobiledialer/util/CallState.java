package com.elvalio.itelmobiledialer.util;

/**
 * Call states of SIPProvider.callState. READY means idle: no call, so the call screens close.
 */
public enum CallState {
	READY,
	// One call: placed and not yet answered, ringing here, or talking.
	OUTGOING, INCOMING, CONNECTED
}
