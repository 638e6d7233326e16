/*
 * Pastes clipboard text into the host activity's input field, replacing either the whole text or
 * only the selected range. It then places the cursor after the pasted text, closes the dialog and
 * shows a toast. When the clipboard holds no clip, the dialog closes and the text stays unchanged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class PasteClickListener implements View.OnClickListener {

	final ContextMenuHolder host;

	PasteClickListener(ContextMenuHolder contextMenuHolder) {
		host = contextMenuHolder;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(View v) {

		String pasteData;

		try {
			// Below API 11 the older text clipboard is read. From API 11 on, the first item of the
			// primary clip is read.
			if (Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) host.activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				pasteData = clipboard.getText().toString();
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) host.activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = clipboard.getPrimaryClip();

				if (clip == null) {
					host.activity.dialog.dismiss();
					return;
				}

				android.content.ClipData.Item item = clip.getItemAt(0);
				pasteData = item.getText().toString();
			}

		}
		catch (Exception e) {
			// A clipboard without text, like an empty one, closes the dialog and leaves the text
			// unchanged.
			e.printStackTrace();
			host.activity.dialog.dismiss();
			return;
		}

		// A selection made backwards starts after it ends.
		int firstPosition = Math.min(host.activity.input.getSelectionStart(), host.activity.input.getSelectionEnd());
		int lastPosition = Math.max(host.activity.input.getSelectionStart(), host.activity.input.getSelectionEnd());

		int numberStringLen = host.activity.input.getText().length();

		// When the selection spans the whole text, the text is replaced outright and the cursor
		// moves to the end. This includes an empty field with the cursor at 0.
		if (lastPosition - firstPosition == numberStringLen) {
			host.activity.input.setText(pasteData);
			host.activity.input.setSelection(host.activity.input.getText().length());
		} else {
			CharSequence numberString = host.activity.input.getText().subSequence(0, numberStringLen);

			// replace the selected range with the pasted text
			StringBuilder sb = new StringBuilder("");
			// For example, "12345" with positions 1 to 3 and pasted "99" gives "1" + "99" + "45" =
			// "19945", and the cursor lands at 1 + 2 = 3.
			sb.append(numberString, 0, firstPosition).append(pasteData)
					.append(numberString, lastPosition, numberStringLen);
			host.activity.input.setText(sb);
			host.activity.input.setSelection(firstPosition + pasteData.length());
		}

		host.activity.dialog.dismiss();
		// The toast appears only on this path. The early returns close the dialog without one.
		Toast.makeText(host.activity.getApplicationContext(), R.string.text_pasted, Toast.LENGTH_SHORT).show();
	}

}
