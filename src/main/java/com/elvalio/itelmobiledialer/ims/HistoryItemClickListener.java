/*
 * Handles a tap on a history row. In selection mode the tap only flips the row's check box.
 * Otherwise it starts SendMessageActivity with extras that depend on whether the row is a group or
 * a single number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Opens the row's chat: a group's by its id, name and members, else the number's. In selection
 * mode a tap ticks the row instead.
 */
final class HistoryItemClickListener implements View.OnClickListener {
	final IMSHistoryAdapter adapter;
	final String groupId;
	final String number;

	HistoryItemClickListener(IMSHistoryAdapter adapter, long messageId, String groupId, String number) {
		this.adapter = adapter;
		this.groupId = groupId;
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		IMSHistoryFragment owner = adapter.owner;
		if (owner.selectionMode) {
			((CheckBox) ((View) v.getParent()).findViewById(R.id.item_select)).toggle();
			return;
		}
		Intent chat = new Intent(owner.getActivity(), SendMessageActivity.class);
		// A null groupId marks a one-to-one chat, and then only the number is sent.
		if (groupId == null) {
			chat.putExtra("number", number);
		} else {
			// The group's name and member list are read from the store at tap time, so the chat
			// opens with their current values.
			CallLogManager store = CallLogManager.getInstance(owner.getActivity());
			chat.putExtra("groupid", groupId).putExtra("groupname", store.getGroupName(groupId))
					.putExtra("selectednumbers", store.getGroupMembers(groupId));
		}
		owner.startActivity(chat);
	}
}
