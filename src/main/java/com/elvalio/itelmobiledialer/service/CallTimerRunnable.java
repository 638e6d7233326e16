package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.os.SystemClock;

/**
 * Sends the answered call's "duration" to the call screens once a second, on the main thread.
 */
final class CallTimerRunnable implements Runnable {

	final DialerService service;
	private long connectedAt;

	CallTimerRunnable(DialerService service) {
		this.service = service;
	}

	final void start() {
		connectedAt = SystemClock.elapsedRealtime();
		service.handler.removeCallbacks(this);
		service.handler.postDelayed(this, 1000);
	}

	@Override
	public final void run() {
		long seconds = (SystemClock.elapsedRealtime() - connectedAt + 500) / 1000;
		service.sendCallUpdate(new Intent().putExtra("duration", seconds));
		service.handler.postDelayed(this, 1000);
	}
}
