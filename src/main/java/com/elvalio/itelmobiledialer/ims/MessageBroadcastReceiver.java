package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * The chat's side of "com.elvalio.itelmobiledialer.messageintent" (extras in DialerService's class
 * comment). New rows need nothing here: the loader watches the store.
 */
final class MessageBroadcastReceiver extends BroadcastReceiver {
	final SendMessageActivity activity;

	MessageBroadcastReceiver(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The chat state is static: a chat on its way out must not take what the next one waits for.
		if (activity.isFinishing()) {
			return;
		}
		if (intent.getBooleanExtra("changestatus", false)) {
			activity.updatePresenceIcon(SIPProvider.registered);
			activity.updateName(ITelMobileDialerGUI.displayName);
		}
		// The group this chat asked for has its id: it can take input now.
		String created = intent.getStringExtra("groupcreated");
		if (created != null && SendMessageActivity.isGroupChat && SendMessageActivity.groupId == null) {
			SendMessageActivity.groupId = activity.pausedGroupId = created;
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint(null);
			SendMessageActivity.showMessageControls(activity);
			// The members came before the id, when no chat could claim them.
			activity.selectedNumbers = activity.callLogManager.getGroupMembers(created);
			activity.updateParticipants();
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
		String groupId = intent.getStringExtra("groupid");
		if (groupId != null && groupId.equals(SendMessageActivity.groupId)) {
			activity.selectedNumbers = activity.callLogManager.getGroupMembers(groupId);
			activity.updateParticipants();
			String name = activity.callLogManager.getGroupName(groupId);
			if (name != null) {
				activity.groupName = name;
				activity.nameView.setText(name);
			}
			// Someone taken out of the group can read it but no longer write to it.
			if (activity.callLogManager.getEditGroupPermission(groupId) != 1) {
				activity.menuButton.setVisibility(View.GONE);
				activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
			}
		}
	}
}
