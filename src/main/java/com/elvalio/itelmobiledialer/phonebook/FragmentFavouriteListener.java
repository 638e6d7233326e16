/*
 * Toggles the starred flag through FavouriteClickListener.toggle with the fragment's host activity
 * as context, then redraws the fragment's star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/** FavouriteClickListener for the details fragment. */
final class FragmentFavouriteListener implements View.OnClickListener {
	final ShowDetailsFragment owner;

	FragmentFavouriteListener(ShowDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		FavouriteClickListener.toggle(owner.getActivity(), owner.contactId);
		owner.refreshFavouriteState();
	}
}
