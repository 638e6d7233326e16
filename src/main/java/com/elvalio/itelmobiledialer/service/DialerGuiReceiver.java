/*
 * Forwards every local broadcast it receives to the service's onGuiIntent, which chooses the
 * action by which extras are present.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's one receiver for "com.elvalio.itelmobiledialer.dialerguiintent".
 */
final class DialerGuiReceiver extends BroadcastReceiver {

	final DialerService service;

	DialerGuiReceiver(DialerService dialerService) {
		service = dialerService;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		service.onGuiIntent(intent);
	}
}
