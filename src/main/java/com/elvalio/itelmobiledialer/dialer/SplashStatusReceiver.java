/*
 * Acts on the "status" extra of each splash broadcast. Registration starts the poller, a refused
 * operator code shows a dialog, and an unknown account hands over to signup.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Status from DialerService on "splash_intent" (extras in DialerService's class comment).
 */
final class SplashStatusReceiver extends BroadcastReceiver {

	final SplashScreen splash;

	SplashStatusReceiver(SplashScreen splashScreen) {
		splash = splashScreen;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra("status");
		if ("registered".equals(status)) {
			// Does not leave the splash yet: the poller checks SIPProvider.registered before
			// moving on.
			splash.startPolling();
		} else if ("operator_code_refused".equals(status)) {
			// Opens the splash's dialog with id 100 through the platform's managed-dialog call,
			// which is why the method is marked deprecated.
			splash.showDialog(100);
		} else if ("account_unknown".equals(status)) {
			splash.startActivity(new Intent(splash, SignupActivity.class));
			// Finished, so Back from signup leaves the app instead of showing the splash again.
			splash.finish();
		}
		// Any other status keeps the splash.
	}
}
