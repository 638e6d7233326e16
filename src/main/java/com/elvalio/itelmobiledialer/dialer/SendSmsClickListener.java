/*
 * Handles the SMS dialog's button by broadcasting a local request that carries the typed
 * destination and the invite text. An empty destination sends nothing. Only receivers registered
 * through LocalBroadcastManager in this process see the broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SendSmsClickListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity activity;
	final EditText input;

	SendSmsClickListener(InviteFriendsActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String destination = input.getText().toString();
		if (destination.length() != 0) {
			String[] to = {destination};
			Intent sendIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			sendIntent.putExtra("sendsms", "");
			// to1 is a String array even when there is only one destination.
			sendIntent.putExtra("to1", to);
			sendIntent.putExtra("compose", activity.getString(R.string.sms_content));
			LocalBroadcastManager.getInstance(activity).sendBroadcast(sendIntent);
		}
	}
}
