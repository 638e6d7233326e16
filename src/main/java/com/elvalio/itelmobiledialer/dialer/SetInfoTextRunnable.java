/*
 * Sets the invite screen's info TextView to the text captured at construction. As a Runnable it
 * can be posted to the UI thread, where view changes must happen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SetInfoTextRunnable implements Runnable {
	final InviteFriendsActivity	activity;
	final CharSequence			text;
	
	SetInfoTextRunnable(InviteFriendsActivity host, CharSequence t) {
		activity = host;
		text = t;
	}
	
	@Override
	public final void run() {
		TextView infoTextView = (TextView) activity.findViewById(R.id.info);
		infoTextView.setText(text);
	}
}
