package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

/** The list's detector is made and dropped by the fragment, so nothing reaches this one. */
final class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsFragment owner;

	ListGestureListener(ContactsFragment owner) {
		this.owner = owner;
	}
}
