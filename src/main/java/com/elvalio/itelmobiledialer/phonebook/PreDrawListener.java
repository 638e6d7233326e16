package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewTreeObserver;

/** An empty list (nothing matches the search) has no sections, so the side index is hidden. */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ContactsFragment owner;

	PreDrawListener(ContactsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreDraw() {
		int visibility = owner.listAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE;
		if (owner.sideIndex.getVisibility() != visibility)
			owner.sideIndex.setVisibility(visibility);
		return true;
	}
}
