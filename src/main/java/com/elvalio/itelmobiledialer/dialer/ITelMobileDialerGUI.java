package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Dial pad tab of RootActivity. The keys call onClick from the layout and carry their character as
 * the view tag; long press on the number opens the copy/paste dialog.
 */
public class ITelMobileDialerGUI extends Activity {

	// The user's own display name, shown in chats.
	public static String displayName;

	EditText input;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer_gui);
		input = (EditText) findViewById(R.id.input);
		input.setOnLongClickListener(new ContextMenuHolder(this));
		displayName = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppStateUtil.onResume();
		((TextView) findViewById(R.id.status)).setText(displayName + " - "
				+ getString(SIPProvider.registered ? R.string.status_registered : R.string.status_not_registered));
	}

	/** Keys type at the cursor, over a selection; delete removes the selection or one character. */
	public void onClick(View v) {
		if (v.getId() == R.id.call) {
			// The service places the call and opens the call screen.
			call();
			return;
		}
		int start = Math.min(input.getSelectionStart(), input.getSelectionEnd());
		int end = Math.max(input.getSelectionStart(), input.getSelectionEnd());
		if (start < 0) {
			start = end = input.length();
		}
		if (v.getId() == R.id.delete) {
			if (start == end && start > 0) {
				start--;
			}
			input.getText().delete(start, end);
		} else {
			input.getText().replace(start, end, (String) v.getTag());
		}
	}

	/** Calls the typed number: the service places the call on "startcall". */
	void call() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startcall", input.getText().toString());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
