package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Keeps the text to forward; once the popup is gone, SendMessageActivity.onDismiss opens the
 * contact picker, and its result opens that contact's chat with the text composed.
 */
final class MessageForwardListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	MessageForwardListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View v) {
		SendMessageActivity.composeText = SendMessageActivity.draftText;
		SendMessageActivity.pendingContactPick = true;
		popup.dismiss();
	}
}
