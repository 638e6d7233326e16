package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.itelmobiledialer.util.ContactHelper;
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
			a().beginTransaction().add(android.R.id.content, new InviteFriendsFragment()).commit();
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(infoReceiver, ServiceInfoReceiver.filter());
	}

	/** The fragment's views, info and status among them, are in from onStart. */
	@Override
	protected void onResume() {
		super.onResume();
		runOnUiThread(new SetStatusBackgroundRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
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
		} else if (intent.hasExtra("status")) {
			runOnUiThread(new SetStatusBackgroundRunnable(this,
					"registered".equals(intent.getStringExtra("status")) ? R.drawable.active : R.drawable.inactive));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		EditText input = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(input)
				.setNegativeButton(R.string.cancel, null);
		switch (id) {
			case 101:
				ArrayList<String> numbers = new ArrayList<String>();
				for (Object contactId : selectedIds) {
					numbers.addAll(ContactHelper.getPhoneNumbers(this, String.valueOf(contactId)));
				}
				// The service splits the field at commas, so it may still be edited.
				input.setText(TextUtils.join(", ", numbers));
				// fall through
			case 103:
				input.setHint(R.string.phone_number);
				builder.setTitle(R.string.invite_by_sms).setPositiveButton(R.string.ok_button,
						new SendSmsClickListener(this, input));
				break;
			case 102:
				input.setText(emailAddresses());
				// fall through
			case 104:
				input.setHint(R.string.email_address);
				builder.setTitle(R.string.invite_by_email).setPositiveButton(R.string.ok_button,
						new SendEmailClickListener(this, input));
				break;
			default:
				return null;
		}
		return builder.create();
	}

	private String emailAddresses() {
		ArrayList<String> addresses = new ArrayList<String>();
		for (Object contactId : selectedIds) {
			Cursor cursor = getContentResolver().query(Email.CONTENT_URI, new String[] {Email.ADDRESS},
					Email.CONTACT_ID + " = ?", new String[] {String.valueOf(contactId)}, null);
			while (cursor != null && cursor.moveToNext()) {
				addresses.add(cursor.getString(0));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return TextUtils.join(", ", addresses);
	}
}
