/*
 * Renames a group chat from its options menu. The view click closes the options and opens a dialog
 * whose text field starts with the current group name. The dialog's OK button calls the second
 * onClick, which trims the text. A name left empty or made only of spaces leaves the group as it
 * was.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Asks for the new name; OK renames the group unless the name is empty. */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final SendMessageActivity activity;
	/**
	 * Replaced on each view click, so OK always reads the field of the dialog just shown.
	 */
	EditText input;

	ChangeGroupNameClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleOptionsLayout();
		input = new EditText(activity);
		input.setText(activity.groupName);
		new AlertDialog.Builder(activity).setView(input).setPositiveButton(R.string.ok_button, this)
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = input.getText().toString().trim();
		if (name.length() > 0) {
			SendMessageActivity.renameGroup(activity, name);
		}
	}
}
