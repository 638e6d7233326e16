package com.elvalio.itelmobiledialer.dialer;

/**
 * Starts polling the service for the PIN in prefs TEMP_PIN; the timer sends at once and every 2 s.
 */
final class PinVerificationTask implements Runnable {

	final SignupActivity activity;

	PinVerificationTask(SignupActivity host) {
		activity = host;
	}

	@Override
	public final void run() {
		// An SMS may arrive while a typed PIN is being checked: one timer at a time.
		if (activity.pinTimer != null) {
			activity.pinTimer.cancel();
		}
		activity.pinVerificationPending = true;
		activity.signupSucceeded = false;
		activity.pinTimer = new PinCountDownTimer(this);
		activity.pinTimer.start();
	}
}
