package com.elvalio.itelmobiledialer.phonebook;

/** Shows the letter the side index jumped to, large over the list. */
final class ScrollToSectionRunnable implements Runnable {
	final ContactsFragment owner;
	final String sectionLabel;

	ScrollToSectionRunnable(ContactsFragment owner, String sectionLabel) {
		this.owner = owner;
		this.sectionLabel = sectionLabel;
	}

	@Override
	public void run() {
		owner.scrollText.setText(sectionLabel);
	}
}
