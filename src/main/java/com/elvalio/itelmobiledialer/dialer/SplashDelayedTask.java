package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * Leaves the splash for the main screen.
 */
final class SplashDelayedTask implements Runnable {

	final SplashScreen splash;

	SplashDelayedTask(SplashScreen splashScreen) {
		splash = splashScreen;
	}

	@Override
	public final void run() {
		// The splash is finished after the start, so Back from the main screen does not return to
		// it.
		splash.startActivity(new Intent(splash, RootActivity.class));
		splash.finish();
	}
}
