/*
 * Drives the PIN step of signup from two kinds of broadcast: incoming SMS and status messages on
 * the signup intent action. A matching SMS stores its body as TEMP_PIN and posts a
 * PinVerificationTask. Status messages report success, an SMS acknowledgement, a received PIN or a
 * failure, and they update the flags that PinCountDownTimer checks on each tick.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SignupSmsReceiver extends BroadcastReceiver {

	final SignupActivity activity;

	SignupSmsReceiver(SignupActivity host) {
		activity = host;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {

				Object[] pdusObj = (Object[]) bundle.get("pdus");

				// Only the first PDU is read, so a message split over several parts yields only
				// its first part.
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[0]);

				// messageSender holds the message body and messageBody holds the originating
				// address. The check below compares the address, and the body becomes the PIN.
				String messageSender = smsMessage.getMessageBody();
				String messageBody = smsMessage.getOriginatingAddress();

				// only an SMS from the signup sender carries the PIN
				if (messageBody.equalsIgnoreCase(activity.getString(R.string.signup_sms_token))) {

					Toast.makeText(activity, messageBody + ":" + messageSender, Toast.LENGTH_LONG)
							.show();

					String pin = messageSender;
					
					// commit writes synchronously, so TEMP_PIN is stored before the verification
					// task is posted.
					activity.prefs.edit().putString("TEMP_PIN", pin).commit();
					
					// A Handler created here binds to the current thread's looper, and onReceive
					// runs on the main thread by default.
					Handler handler = new Handler();
					handler.post(new PinVerificationTask(activity));

					SignupActivity.clearStatus(activity);
				}
			}

		} else if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String statusmessage = extras.getString("requesttype");
				if (statusmessage.equalsIgnoreCase("success")) {
					SignupActivity.clearStatus(activity);

					SignupActivity.stopPinPolling(activity);

					Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG).show();

					// Setting this flag stops PinCountDownTimer from reporting an invalid password
					// when it ticks or finishes.
					activity.signupSucceeded = true;

					activity.completeSignup();
					activity.finish();
				} else if (statusmessage.equalsIgnoreCase("sms_ack")) {
					SignupActivity.awaitPin(activity);

				} else if (statusmessage.equalsIgnoreCase("pin_received")) {
					Handler handler = new Handler();
					handler.post(new PinVerificationTask(activity));

					SignupActivity.clearStatus(activity);
				} else if (statusmessage.equalsIgnoreCase("failed")) {
					// Clearing the pending flag makes the timer's next tick cancel polling and
					// show the invalid-password toast.
					activity.pinVerificationPending = false;
					activity.signupSucceeded = false;
				}
			}
		}
	}
}
