package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/** The note typed in the dialog becomes the status note and is published. */
final class StatusOkClickListener implements DialogInterface.OnClickListener {
	final IMSStatusFragment fragment;
	final EditText input;

	StatusOkClickListener(IMSStatusFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.statusText.setText(input.getText().toString());
		fragment.postStatus();
	}
}
