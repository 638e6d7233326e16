/*
 * Hands the tapped attach button to SendMessageActivity.togglePad, which decides what the pad
 * does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class FileTransferClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	FileTransferClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		SendMessageActivity.togglePad(activity, v);
	}
}
