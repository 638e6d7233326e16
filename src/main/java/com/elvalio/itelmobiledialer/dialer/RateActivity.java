/*
 * Shows the account's call rate and a registration icon. The screen asks the service for the rate
 * and redraws when a report arrives. ServiceInfoReceiver delivers each report to onServiceInfo,
 * which also reads the intent that started the screen. The receiver has to be registered before
 * the "getrate" request is broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * The call rates the operator's server gives for the account, asked through the service, and the
 * registration status.
 */
public class RateActivity extends Activity implements ServiceInfoHost {

	private final ServiceInfoReceiver infoReceiver = new ServiceInfoReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_status_layout);
		// A "getting data" placeholder shows until a report with a "rate" extra arrives.
		runOnUiThread(new SetRateInfoRunnable(this, getString(R.string.getting_data)));
		// The starting intent is handled like a report, so the icon is set at once and any rate it
		// carries is shown.
		onServiceInfo(getIntent());
		// Registered before the request below so that a quick answer is not lost.
		LocalBroadcastManager.getInstance(this).registerReceiver(infoReceiver, ServiceInfoReceiver.filter());
		Intent ask = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		ask.putExtra("getrate", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(ask);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(infoReceiver);
		super.onDestroy();
	}

	@Override
	public final void onServiceInfo(Intent intent) {
		if (intent.hasExtra("rate")) {
			runOnUiThread(new SetRateInfoRunnable(this, intent.getStringExtra("rate")));
		}
		// Set on every report, whether or not it carries a rate, from SIPProvider's static flag at
		// that moment.
		runOnUiThread(new SetRateStatusRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}
}
