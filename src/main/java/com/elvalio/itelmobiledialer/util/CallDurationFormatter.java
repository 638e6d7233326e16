package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.format.DateUtils;

/** Text for lists: the call log's duration column, and the chat's parts. */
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

	/** {"1","2"} with ";" gives "1;2". */
	public static String join(String separator, String[] items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			sb.append(i == 0 ? "" : separator).append(items[i]);
		}
		return sb.toString();
	}

	/** The widest a chat bubble's text may grow: three quarters of the screen, in px. */
	public static int getListItemWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
	}
}
