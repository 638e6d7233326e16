/*
 * Puts the trimmed search text into the fragment and restarts its history loader on every edit.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/** Loads the history again for each change of the search text. */
final class SearchTextWatcher implements TextWatcher {
	final IMSHistoryFragment fragment;

	SearchTextWatcher(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means surrounding spaces never reach the query.
		fragment.searchQuery = s.toString().trim();
		// restartLoader replaces the running load, so the results of an older search text are not
		// delivered.
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}
}
