package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/** Text for lists: the chat's part. */
public final class CallDurationFormatter {

	private CallDurationFormatter() {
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
