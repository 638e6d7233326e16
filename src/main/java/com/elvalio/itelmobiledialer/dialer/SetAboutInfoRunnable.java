/*
 * Sets the about screen's info TextView to the text captured at construction. As a Runnable it can
 * be posted to the UI thread, where view changes must happen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SetAboutInfoRunnable implements Runnable {
	final AboutActivity activity;
	final CharSequence text;
	
	SetAboutInfoRunnable(AboutActivity host, CharSequence t) {
		this.activity = host;
		this.text = t;
	}
	
	@Override
	public final void run() {
		TextView infoTextView = (TextView) this.activity.findViewById(R.id.info);
		infoTextView.setText(this.text);
	}
}
