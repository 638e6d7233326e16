/*
 * Opens the call, text and chat options in the details fragment's number list for the number a
 * broadcast carries.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** DetailsReceiver for the details fragment; an empty fragment has no numbers to choose from. */
final class FragmentDetailsReceiver extends BroadcastReceiver {
	final ShowDetailsFragment owner;

	FragmentDetailsReceiver(ShowDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ListView list = (ListView) owner.getActivity().findViewById(R.id.phoneno);
		// A list without an adapter has not been filled, so the broadcast is ignored; otherwise
		// the cast expects a PhoneNumberAdapter.
		if (intent.hasExtra("number") && list.getAdapter() != null)
			((PhoneNumberAdapter) list.getAdapter()).showOptions(list, intent.getStringExtra("number"));
	}
}
