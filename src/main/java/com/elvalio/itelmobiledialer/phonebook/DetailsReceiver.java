/*
 * A broadcast carrying a "number" extra opens that number's options in the owner's phone number
 * list, through PhoneNumberAdapter; a broadcast without the extra is ignored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "com.elvalio.dialer.dialpad_intent_filter" with "number" (String) chooses it, as a tap would. */
final class DetailsReceiver extends BroadcastReceiver {
	final ShowDetailsActivity owner;

	DetailsReceiver(ShowDetailsActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("number"))
			((PhoneNumberAdapter) owner.phoneNumberList.getAdapter()).showOptions(owner.phoneNumberList,
					intent.getStringExtra("number"));
	}
}
