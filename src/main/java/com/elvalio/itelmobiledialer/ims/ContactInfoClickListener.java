package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** In a group with an id, the name bar lists the members. */
final class ContactInfoClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	ContactInfoClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (SendMessageActivity.isGroupChat && SendMessageActivity.groupId != null) {
			SendMessageActivity.showMembersDialog(activity, activity.callLogManager.getGroupMembers(SendMessageActivity.groupId));
		}
	}
}
