/*
 * On each edit it swaps which buttons show under the input: send when there is text, attach and
 * record when the field is empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/** With text typed the send button shows; with none, the attach and sound buttons do. */
final class MessageTextWatcher implements TextWatcher {
	final SendMessageActivity activity;

	MessageTextWatcher(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		boolean empty = s.length() == 0;
		// 8 and 0 are View.GONE and View.VISIBLE. Send is therefore always shown opposite the
		// other two buttons, never alongside them.
		activity.sendButton.setVisibility(empty ? 8 : 0);
		activity.fileTransferButton.setVisibility(empty ? 0 : 8);
		activity.soundButton.setVisibility(empty ? 0 : 8);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
