package com.elvalio.itelmobiledialer.util;

import android.text.format.DateUtils;

/** Text for the call log's duration column. */
public final class CallDurationFormatter {

	private CallDurationFormatter() {
	}

	/** Whole seconds as "MM:SS", or "H:MM:SS" from an hour on. */
	public static CharSequence format(long durationSeconds) {
		return DateUtils.formatElapsedTime(durationSeconds);
	}

	/** A call-through call runs on the phone network: 0 means its length is unknown, shown as nothing. */
	public static CharSequence formatCallThrough(long duration) {
		return duration > 0 ? format(duration) : "";
	}
}
