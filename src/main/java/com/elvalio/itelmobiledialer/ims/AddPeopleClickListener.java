package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks people to add; the result (request 1001) adds them to the group or starts one. */
final class AddPeopleClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	AddPeopleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleOptionsLayout();
		activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
	}
}
