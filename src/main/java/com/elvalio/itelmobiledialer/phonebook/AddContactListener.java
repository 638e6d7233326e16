package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** The phone's own contact editor adds the contact; the list follows the provider's change. */
final class AddContactListener implements View.OnClickListener {
	final ContactsFragment owner;

	AddContactListener(ContactsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
	}
}
