/*
 * When the popup's delete button is tapped, deletes a message in the chat shown by
 * SendMessageActivity through the popup's CallLogManager, shows a toast and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class MessageDeleteListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	MessageDeleteListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View v) {
		// Every key comes from SendMessageActivity's static fields. Group chats are matched by
		// group id and time, and other chats by draftText and time.
		if (SendMessageActivity.isGroupChat) {
			popup.database.deleteGroupMessage(SendMessageActivity.groupId,
					SendMessageActivity.lastMessageTime);
		} else {
			popup.database.deleteMessage(
					SendMessageActivity.draftText,
					SendMessageActivity.lastMessageTime);
		}
		Toast.makeText(popup.context, R.string.deleted,
				Toast.LENGTH_SHORT).show();
		popup.dismiss();
	}
}
