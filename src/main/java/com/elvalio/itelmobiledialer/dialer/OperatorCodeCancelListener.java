package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Without an operator code the app cannot register, so cancel leaves the splash.
 */
final class OperatorCodeCancelListener implements DialogInterface.OnCancelListener {

	final SplashScreen splash;

	OperatorCodeCancelListener(SplashScreen splashScreen) {
		splash = splashScreen;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		splash.finish();
	}
}
