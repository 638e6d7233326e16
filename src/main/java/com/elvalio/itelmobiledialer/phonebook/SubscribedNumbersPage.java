package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.content.Loader;

/**
 * The contacts the server knows as its users, with their presence. A ContactsPage in all but the
 * rows, so the pager may treat page 1 as one whether IM is on or not.
 */
public class SubscribedNumbersPage extends ContactsPage {

	@Override
	String[] columns() {
		return new String[] { "display_name", "status" };
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new PresenceLoader(this, getActivity());
	}
}
