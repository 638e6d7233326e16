package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * App name and version, the account, and the registration status as the service reports it.
 */
public class AboutActivity extends Activity implements ServiceInfoHost {

	private final ServiceInfoReceiver infoReceiver = new ServiceInfoReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_status_layout);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// our own package is always there
		}
		String account = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "");
		runOnUiThread(new SetAboutInfoRunnable(this,
				getString(R.string.about_info, getString(R.string.app_name), version, account)));
		onServiceInfo(getIntent());
		LocalBroadcastManager.getInstance(this).registerReceiver(infoReceiver, ServiceInfoReceiver.filter());
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(infoReceiver);
		super.onDestroy();
	}

	@Override
	public final void onServiceInfo(Intent intent) {
		// The provider's flag is set before the service reports, so any report may refresh it.
		runOnUiThread(new SetAboutStatusRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}
}
