/*
 * Copies the selected part of the host activity's input field to the clipboard and shows a
 * confirmation toast. The host's dialog closes whether or not anything was copied.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class CopyClickListener implements View.OnClickListener {

	final ContextMenuHolder host;

	CopyClickListener(ContextMenuHolder contextMenuHolder) {
		host = contextMenuHolder;
	}

	@Override
	public final void onClick(View v) {

		int firstPosition = host.activity.input.getSelectionStart();
		int lastPosition = host.activity.input.getSelectionEnd();

		// An empty selection, where start equals end, copies nothing and leaves the clipboard as
		// it was.
		if (lastPosition != firstPosition) {
			// A selection made backwards starts after it ends.
			final String selectedText = host.activity.input.getText().toString().substring(Math.min(firstPosition, lastPosition), Math.max(firstPosition, lastPosition));

			try {
				// Below API 11 only the older text clipboard exists. From API 11 on, the text is
				// stored as a plain-text ClipData.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) host.activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(selectedText);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) host.activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", selectedText);
					clipboard.setPrimaryClip(clip);
				}

				Toast.makeText(host.activity.getApplicationContext(), R.string.text_copied_to_clipboard,
						Toast.LENGTH_SHORT).show();

			}
			catch (Exception e) {
				// Any clipboard failure is only logged. The toast is skipped, but the dialog below
				// still closes.
				e.printStackTrace();
			}

		}

		host.activity.dialog.dismiss();

	}

}
