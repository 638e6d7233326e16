/*
 * Sets the rate screen's info TextView to the text captured at construction. As a Runnable it can
 * be posted to the UI thread, where views must change.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SetRateInfoRunnable implements Runnable {
	final RateActivity activity;
	final CharSequence text;
	
	SetRateInfoRunnable(RateActivity host, CharSequence t) {
		activity = host;
		text = t;
	}
	
	@Override
	public final void run() {
		TextView infoTextView = (TextView) activity.findViewById(R.id.info);
		infoTextView.setText(text);
	}
}
