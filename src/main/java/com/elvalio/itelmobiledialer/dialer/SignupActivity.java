package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Signup for a number the operator's server does not know: the number goes to the service, the
 * server sends a PIN by SMS, and the PIN (from the SMS or typed in the same field) is verified by
 * polling. The new account is the number with the PIN as its password.
 */
public class SignupActivity extends Activity implements View.OnClickListener {

	boolean pinVerificationPending;
	CountDownTimer pinTimer;
	boolean signupSucceeded;
	SharedPreferences prefs;

	EditText input;
	Button button;
	TextView statusText;
	boolean pinEntry;
	private final SignupSmsReceiver smsReceiver = new SignupSmsReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setHint(R.string.signup_number_hint);
		button = new Button(this);
		button.setText(R.string.signup_button);
		button.setOnClickListener(this);
		statusText = new TextView(this);
		layout.addView(input);
		layout.addView(button);
		layout.addView(statusText);
		setContentView(layout);

		// The PIN SMS is a system broadcast; the service's answers are local ones.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.RECEIVE_SMS") != 0) {
			// Without it no SMS arrives and the PIN is typed.
			requestPermissions(new String[] {"android.permission.RECEIVE_SMS"}, 0);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
		stopPinPolling(this);
		super.onDestroy();
	}

	/** Sends the number, or after sms_ack verifies the typed PIN. A refused number changes nothing. */
	@Override
	public void onClick(View v) {
		String text = input.getText().toString().trim();
		if (pinEntry) {
			prefs.edit().putString("TEMP_PIN", text).commit();
			button.setEnabled(false);
			new Handler().post(new PinVerificationTask(this));
		} else if (text.length() > 0) {
			prefs.edit().putString("TEMP_NUMBER", text).commit();
			sendToService(this, "requesttype", "signup");
		}
	}

	/** The PIN is the password; the service registers again with it and the main screen opens. */
	final void completeSignup() {
		prefs.edit().putString("username", prefs.getString("TEMP_NUMBER", ""))
				.putString("password", prefs.getString("TEMP_PIN", "")).commit();
		sendToService(this, "restart_sip_provider", "");
		startActivity(new Intent(this, RootActivity.class));
	}

	/** Sends one extra to the service. */
	static void sendToService(SignupActivity a, String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(a).sendBroadcast(intent);
	}

	/** Stops waiting for the SMS. */
	static void clearStatus(SignupActivity a) {
		a.statusText.setText("");
	}

	/** On success (and on leaving): the polling ends. */
	static void stopPinPolling(SignupActivity a) {
		a.pinVerificationPending = false;
		if (a.pinTimer != null) {
			a.pinTimer.cancel();
		}
	}

	/** The SMS is on its way; the field now takes the PIN, should it have to be typed. */
	static void awaitPin(SignupActivity a) {
		a.statusText.setText(R.string.signup_waiting_sms);
		a.pinEntry = true;
		a.input.setText("");
		a.input.setHint(R.string.signup_pin_hint);
		a.button.setText(R.string.signup_verify);
	}

	/** After a failure the PIN may be typed again. */
	static void allowPinRetry(SignupActivity a) {
		a.pinVerificationPending = false;
		a.input.setText("");
		a.button.setEnabled(true);
	}
}
