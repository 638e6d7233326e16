/*
 * Keeps the chosen number on the details fragment instead of an activity, so showOptions works the
 * same in both screens.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;

import java.util.ArrayList;

/** PhoneNumberAdapter for the details fragment. */
final class FragmentPhoneNumberAdapter extends PhoneNumberAdapter {
	final ShowDetailsFragment fragment;

	FragmentPhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList numbers) {
		super(null, context, numbers);
		this.fragment = fragment;
	}

	@Override
	void setNumber(String number) {
		fragment.phoneNumber = number;
	}
}
