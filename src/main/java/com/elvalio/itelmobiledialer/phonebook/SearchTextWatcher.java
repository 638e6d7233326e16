package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/** The filter is read only when the contacts loader is created, so each change restarts it. */
final class SearchTextWatcher implements TextWatcher {
	final ContactsFragment owner;

	SearchTextWatcher(ContactsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.getLoaderManager().restartLoader(0, null, owner);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
