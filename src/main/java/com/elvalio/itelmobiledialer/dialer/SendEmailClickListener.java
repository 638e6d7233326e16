/*
 * Handles the email dialog's button. With a non-empty address it opens a chooser for a plain-text
 * email whose subject and body come from string resources. An empty field does nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SendEmailClickListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity activity;
	final EditText input;

	SendEmailClickListener(InviteFriendsActivity host, EditText input) {
		activity = host;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String address = input.getText().toString();
		if (address.length() != 0) {
			String[] to = {address};
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
			email.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_content));
			// EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
			email.putExtra(Intent.EXTRA_EMAIL, to);
			activity.startActivity(Intent.createChooser(email, null));
		}
	}

}
