/*
 * Each tap opens or closes the chat's options panel through the activity's toggleOptionsLayout.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	MenuClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleOptionsLayout();
	}
}
