/*
 * Closes the options panel, then opens the people picker limited to the current group's members.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks among the group's members; the result (request 1002) removes them. */
final class RemovePeopleClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	RemovePeopleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleOptionsLayout();
		Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
		// With a groupid extra the picker lists that group's members, without the user's own
		// number, and hides the group name field.
		intent.putExtra("groupid", SendMessageActivity.groupId);
		activity.startActivityForResult(intent, 1002);
	}
}
