/*
 * Each tap on the send button hands off to SendMessageActivity.sendTextMessage for this activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	SendClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		SendMessageActivity.sendTextMessage(activity);
	}
}
