/*
 * Flips a contact's starred flag in the phone's contacts, then has the details activity redraw its
 * star; the fragment's listener reuses toggle for the same change.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

/** The star turns the contact's starred flag in the phone's contacts over. */
final class FavouriteClickListener implements View.OnClickListener {
	final ShowDetailsActivity owner;

	FavouriteClickListener(ShowDetailsActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		toggle(owner, owner.contactId);
		owner.refreshFavouriteState();
	}

	static void toggle(Context context, Long contactId) {
		try {
			ContentValues values = new ContentValues();
			// Writes the opposite of the state ContactHelper reports: a favourite gets 0, any
			// other contact 1.
			values.put(ContactsContract.Contacts.STARRED,
					ContactHelper.isFavourite(context, contactId + "") ? 0 : 1);
			context.getContentResolver().update(
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null);
		} catch (Exception e) {
			Log.e("FavouriteClickListener", "Could not change favourite: " + e);
		}
	}
}
