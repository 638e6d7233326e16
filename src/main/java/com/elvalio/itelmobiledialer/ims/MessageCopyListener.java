/*
 * Copies the text of the long-pressed message to the system clipboard, confirms it with a short
 * toast, then closes the options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Copies the long-pressed message's text (SendMessageActivity.draftText). */
final class MessageCopyListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	MessageCopyListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text comes from the static draftText, so it must hold the pressed message's text
		// before this popup is shown. The clip is labelled "message".
		clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.draftText));
		Toast.makeText(popup.context, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
		popup.dismiss();
	}
}
