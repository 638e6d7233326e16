/*
 * During a drag on the side index, stores the finger's latest position in ContactsFragment's
 * shared static coordinates and asks the fragment to scroll to the section at that point.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Dragging along the side index follows the finger from section to section. */
final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsFragment owner;

	SideIndexGestureListener(ContactsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ContactsFragment.sideIndexX = e2.getX();
		ContactsFragment.sideIndexY = e2.getY();
		owner.scrollToSection();
		return true;
	}
}
