package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the invite list when the search text changes; onCreateLoader reads the new text.
 */
final class SearchTextWatcher implements TextWatcher {

	final InviteFriendsFragment fragment;

	SearchTextWatcher(InviteFriendsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
