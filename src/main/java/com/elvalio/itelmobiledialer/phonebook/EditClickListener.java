/*
 * Opens the phone's contact editor for the contact the details fragment shows, building the
 * contact's URI from its id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** The phone's own contact editor edits the contact shown. */
final class EditClickListener implements View.OnClickListener {
	final ShowDetailsFragment owner;

	EditClickListener(ShowDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// A null or negative id means no contact is loaded, so the click does nothing.
		if (owner.contactId != null && owner.contactId >= 0)
			owner.startActivity(new Intent(Intent.ACTION_EDIT,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, owner.contactId)));
	}
}
