package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

/**
 * Hosts InviteFriendsFragment and its dialogs: 101 and 102 send to the checked contacts' numbers
 * or addresses, 103 and 104 ask for one. The service reports how the SMS went.
 */
public class InviteFriendsActivity extends android.support.v4.app.FragmentActivity implements ServiceInfoHost {

	static Context appContext;
	static AdapterScrollListener scrollListener;
	ArrayList selectedIds = new ArrayList();
	private final ServiceInfoReceiver infoReceiver = new ServiceInfoReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InviteFriendsFragment()).commit();
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(infoReceiver, ServiceInfoReceiver.filter());
	}

	/** The fragment's views, info and status among them, are in from onStart. */
	@Override
	protected void onResume() {
		super.onResume();
		onServiceInfo(getIntent());
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(infoReceiver);
		super.onDestroy();
	}

	@Override
	public final void onServiceInfo(Intent intent) {
		if (intent.hasExtra("smsstatus")) {
			int code = intent.getIntExtra("smsstatus", 0);
			runOnUiThread(new SetInfoTextRunnable(this,
					getString(code >= 200 && code < 300 ? R.string.invite_sent : R.string.invite_not_sent)));
		}
		runOnUiThread(new SetStatusBackgroundRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		EditText input = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(input)
				.setNegativeButton(R.string.cancel, null);
		if (id == 101 || id == 103) {
			// The service splits the field at commas, so it may still be edited.
			input.setText(id == 101 ? selected(Phone.CONTENT_URI) : "");
			input.setHint(R.string.phone_number);
			builder.setTitle(R.string.invite_by_sms).setPositiveButton(R.string.ok_button, new SendSmsClickListener(this, input));
		} else if (id == 102 || id == 104) {
			input.setText(id == 102 ? selected(Email.CONTENT_URI) : "");
			input.setHint(R.string.email_address);
			builder.setTitle(R.string.invite_by_email).setPositiveButton(R.string.ok_button, new SendEmailClickListener(this, input));
		} else {
			return null;
		}
		return builder.create();
	}

	/** The checked contacts' numbers or addresses (data1 in both tables), comma separated. */
	private String selected(Uri table) {
		ArrayList<String> all = new ArrayList<String>();
		for (Object contactId : selectedIds) {
			Cursor cursor = getContentResolver().query(table, new String[] {"data1"}, "contact_id = ?",
					new String[] {String.valueOf(contactId)}, null);
			while (cursor != null && cursor.moveToNext()) {
				all.add(cursor.getString(0));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return TextUtils.join(", ", all);
	}
}
