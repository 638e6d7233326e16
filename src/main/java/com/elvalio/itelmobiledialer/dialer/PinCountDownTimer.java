/*
 * Polls the signup service for PIN verification every two seconds, for up to twenty seconds, and
 * reports a failed signup when polling ends without success. The receiver's failed status clears
 * pinVerificationPending, which makes the next tick cancel the activity's pinTimer.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class PinCountDownTimer extends CountDownTimer {

	final PinVerificationTask owner;

	PinCountDownTimer(PinVerificationTask host) {
		// A total of 20000 ms with 2000 ms ticks gives about ten polling requests.
		super(20000, 2000);
		owner = host;
	}

	@Override
	public final void onTick(long millisUntilFinished) {

		if (owner.activity.pinVerificationPending) {
			SignupActivity.sendToService(owner.activity, "requesttype", "pinverification");

			Log.d("Signup", "Sending intent mesage to Service for pinverification");

		} else {
			owner.activity.pinTimer.cancel();
			// The receiver sets signupSucceeded to true on success, which suppresses this failure
			// toast.
			if (!owner.activity.signupSucceeded) {
				Toast.makeText(owner.activity, R.string.invalid_password, Toast.LENGTH_LONG)
						.show();

				SignupActivity.allowPinRetry(owner.activity);
				SignupActivity.clearStatus(owner.activity);
				owner.activity.signupSucceeded = false;
			}
		}
	}

	@Override
	public final void onFinish() {
		if (!owner.activity.signupSucceeded) {
			Toast.makeText(owner.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();

			SignupActivity.allowPinRetry(owner.activity);
			SignupActivity.clearStatus(owner.activity);
			owner.activity.signupSucceeded = false;
		}
	}

}
