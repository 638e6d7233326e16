package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.model.PresenceEntry;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contacts whose numbers the server reported, one row a number: _id (the contact), number,
 * presencestate, presencenote, display_name and status (state and note, for showing). The first
 * load asks the service for the presence of every contact number; the rows are read from the store
 * and read again when the service stores the server's answer.
 */
final class PresenceLoader extends CursorLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver(); // needs a looper
	private final Fragment page;
	private boolean asked;

	PresenceLoader(Fragment page, Context context) {
		super(context);
		this.page = page;
	}

	@Override
	public Cursor loadInBackground() {
		HashMap<String, Object[]> presence = new HashMap<String, Object[]>();
		Cursor rows = CallLogManager.getInstance(getContext()).getPresence();
		while (rows.moveToNext())
			presence.put(rows.getString(0), new Object[] { rows.getInt(1), rows.getString(2) });
		rows.close();

		MatrixCursor result = new MatrixCursor(new String[] { "_id", "number", "presencestate",
				"presencenote", "display_name", "status" });
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor phones = getContext().getContentResolver().query(Phone.CONTENT_URI, new String[] {
				Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, Phone.DISPLAY_NAME);
		while (phones.moveToNext()) {
			// The server knows its users by digits only, as the dial pad sends them.
			String number = phones.getString(1).replaceAll("\\D", "");
			numbers.add(number);
			Object[] found = presence.get(number);
			if (found != null)
				result.addRow(new Object[] { phones.getLong(0), number, found[0], found[1], phones.getString(2),
						PresenceEntry.STATES[(Integer) found[0]] + ("".equals(found[1]) ? "" : ": " + found[1]) });
		}
		phones.close();

		SIPProvider sip = SIPProvider.getInstance();
		if (!asked && sip != null && sip.IM) {
			asked = true;
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
					.putExtra("get_presence", numbers.toArray(new String[numbers.size()])));
		}
		result.setNotificationUri(getContext().getContentResolver(), CallLogManager.PRESENCE_URI);
		result.registerContentObserver(observer);
		return result;
	}

	/** The all-contacts list reads presence while binding rows, so they are bound again. */
	@Override
	public void deliverResult(Cursor data) {
		super.deliverResult(data);
		if (page instanceof ContactsFragment && ((ContactsFragment) page).listAdapter != null)
			((ContactsFragment) page).listAdapter.notifyDataSetChanged();
	}
}
