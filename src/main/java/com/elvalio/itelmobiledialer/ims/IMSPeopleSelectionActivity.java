/*
 * The picker builds its list synchronously in onCreate as an in-memory cursor. The rows come
 * either from the phone book's phone numbers or from a group's stored members. The user's own
 * number and repeated numbers are dropped from that list. The cursor is handed to
 * IMSContactSelectionAdapter, which tracks the ticks. Done reads the selected numbers back from
 * the adapter and turns them into the activity result. The image loader created here is closed
 * again in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks people: the phone book's numbers, or with a "groupid" extra that group's other members.
 * Done returns RESULT_OK with "selectednumbers" (ArrayList of String) and "groupname"; nothing
 * picked, or Back, returns RESULT_CANCELED.
 */
public class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
	// Numbers whose picture changed: their next bind reloads it once.
	static Set numbersToRefresh = new HashSet();
	AsyncImageLoader imageLoader;
	IMSContactSelectionAdapter adapter;
	EditText groupNameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		imageLoader = new AsyncImageLoader(this, 96);
		imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
		// The loader is set up before the adapter is created and bound to the list.
		imageLoader.initialize();
		String groupId = getIntent().getStringExtra("groupid");
		groupNameInput = (EditText) findViewById(R.id.group_name);
		// A group already has a name, so the name field is hidden when picking from its members.
		if (groupId != null) {
			groupNameInput.setVisibility(View.GONE);
		}
		adapter = new IMSContactSelectionAdapter(this);
		adapter.swapCursor(people(groupId));
		((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
		findViewById(R.id.done).setOnClickListener(this);
	}

	/** The columns IMSContactSelectionAdapter reads, one row per number, without this phone's own. */
	private Cursor people(String groupId) {
		CallLogManager store = CallLogManager.getInstance(this);
		// The own number goes through the same normalizeNumber as every listed number, so the
		// equals test further down can match it. With no stored username the empty default is
		// normalized instead.
		String own = store.normalizeNumber(getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", ""));
		ArrayList<String[]> found = new ArrayList<String[]>();
		if (groupId != null) {
			for (String number : store.getGroupMembers(groupId)) {
				found.add(new String[] { number, ContactHelper.getContactName(this, number) });
			}
		} else {
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			// A null cursor from the contacts provider simply yields no phone book rows.
			while (phones != null && phones.moveToNext()) {
				// Normalizing here means two contacts holding the same number in different formats
				// can collapse into one row.
				found.add(new String[] { store.normalizeNumber(phones.getString(0)), phones.getString(1) });
			}
			if (phones != null) {
				phones.close();
			}
		}
		// These are the columns the adapter reads. presencenote is always null here.
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "number", "presencestate", "presencenote", "name" });
		Set<String> seen = new HashSet<String>();
		for (String[] person : found) {
			// seen.add returns false for a number already kept, so only the first occurrence
			// survives. For the phone book that is the first by display-name order.
			if (!person[0].equals(own) && seen.add(person[0])) {
				// _id is the row count plus one, so the kept rows get ids 1, 2, 3 and so on in the
				// order they were added.
				rows.addRow(new Object[] { rows.getCount() + 1, person[0], store.getPresenceStatus(person[0]), null, person[1] });
			}
		}
		return rows;
	}

	@Override
	public void onClick(View v) {
		ArrayList numbers = adapter.getSelectedNumbers();
		// Tapping Done with nothing ticked cancels, exactly as Back does.
		if (numbers.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putStringArrayListExtra("selectednumbers", numbers);
			// The name is trimmed and may be empty, for example when the field was hidden for a
			// group.
			result.putExtra("groupname", groupNameInput.getText().toString().trim());
			setResult(RESULT_OK, result);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the cache follows super.onDestroy, once the activity is already being destroyed.
		imageLoader.closeCache();
	}
}
