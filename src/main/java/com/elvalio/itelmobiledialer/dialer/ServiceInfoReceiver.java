package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands the service's reports to About, Rate and Invite friends. Local broadcasts arrive on the
 * main thread.
 */
final class ServiceInfoReceiver extends BroadcastReceiver {

	final ServiceInfoHost host;

	ServiceInfoReceiver(ServiceInfoHost host) {
		this.host = host;
	}

	static IntentFilter filter() {
		IntentFilter filter = new IntentFilter("splash_intent");
		filter.addAction("com.elvalio.itelmobiledialer.infointent");
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		host.onServiceInfo(intent);
	}
}
