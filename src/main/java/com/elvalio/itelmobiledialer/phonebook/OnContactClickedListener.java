package com.elvalio.itelmobiledialer.phonebook;

/** The pager around the lists: a contact was opened from page 1 (all) or 2 (favourites). */
public interface OnContactClickedListener {
	void refreshSelectedPage(int pageNumber);
}
