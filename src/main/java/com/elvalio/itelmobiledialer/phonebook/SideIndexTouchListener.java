package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the side index jumps to its section; the letter shown goes when the finger lifts. */
final class SideIndexTouchListener implements View.OnTouchListener {
	final ContactsFragment owner;

	SideIndexTouchListener(ContactsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.sideIndexDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ContactsFragment.touchDownX = ContactsFragment.sideIndexX = event.getX();
			ContactsFragment.touchDownY = ContactsFragment.sideIndexY = event.getY();
			owner.scrollToSection();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			owner.scrollText.setVisibility(View.INVISIBLE);
			break;
		}
		return true;
	}
}
