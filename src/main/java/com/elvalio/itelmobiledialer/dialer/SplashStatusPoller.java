package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Moves on once the provider says it is registered; the broadcast alone may be stale after a
 * restart, so the state is read again and re-checked until it holds.
 */
final class SplashStatusPoller implements Runnable {

	final SplashScreen splash;

	SplashStatusPoller(SplashScreen splashScreen) {
		splash = splashScreen;
	}

	@Override
	public final void run() {
		if (splash.isFinishing()) {
			return;
		}
		if (SIPProvider.registered) {
			splash.handler.post(splash.delayedTask);
		} else {
			splash.handler.postDelayed(this, 250);
		}
	}
}
