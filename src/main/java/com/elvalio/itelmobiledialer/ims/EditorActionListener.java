/*
 * Sends the typed text through SendMessageActivity.sendTextMessage when the keyboard's send action
 * or an Enter key event arrives, just as the send button does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's send action (or Enter) sends like the send button. */
final class EditorActionListener implements TextView.OnEditorActionListener {
	final SendMessageActivity activity;

	EditorActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event is null for plain keyboard actions, so it is checked before its key code is
		// read.
		if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			SendMessageActivity.sendTextMessage(activity);
			// Returning true handles the action here; returning false leaves other actions to the
			// default behaviour.
			return true;
		}
		return false;
	}
}
