package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Owns the one SIPProvider. Screens talk to it only by local broadcasts: it reads
 * "com.elvalio.itelmobiledialer.dialerguiintent" and answers on the screens' own actions.
 *
 * Extras defined here (the first commit does not name them):
 * - "splash_intent": "status" (String) is one of "registered", "operator_code_refused" (the splash
 *   shows dialog 100), "account_unknown" (signup), "password_refused", "no_answer"; "code" (int)
 *   is the SIP status code behind it.
 * - "get_presence" (String[], to the service): the numbers whose presence the server should report;
 *   the answer is kept in the store's presence table and CallLogManager.PRESENCE_URI is notified.
 */
public class DialerService extends Service {

	SIPProvider sipProvider;
	private final BroadcastReceiver guiReceiver = new DialerGuiReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sipProvider == null) {
			startSipProvider();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
		stopSipProvider();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** One flat chain: the value types differ between keys, so each is tested with hasExtra. */
	final void onGuiIntent(Intent intent) {
		if (intent.hasExtra("restart_sip_provider")) {
			stopSipProvider();
			startSipProvider();
		} else if (intent.hasExtra("startsms")) {
			// The phone's own SMS composer, addressed to the number.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + intent.getStringExtra("startsms")))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (intent.hasExtra("startims")) {
			// By name: the chat screen comes with the IMS part.
			startActivity(new Intent().setClassName(this, "com.elvalio.itelmobiledialer.ims.SendMessageActivity")
					.putExtra("number", intent.getStringExtra("startims")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (intent.hasExtra("get_presence")) {
			if (sipProvider != null) {
				sipProvider.requestPresence(intent.getStringArrayExtra("get_presence"));
			}
		}
	}

	final synchronized void startSipProvider() {
		sipProvider = new SIPProvider(this);
		sipProvider.start();
	}

	final synchronized void stopSipProvider() {
		if (sipProvider != null) {
			sipProvider.stop();
			sipProvider = null;
		}
	}

	/** Called on the SIP thread with the final answer to a REGISTER. */
	public final void onRegistration(int code) {
		String status;
		if (code == 200) {
			status = "registered";
		} else if (code == 404) {
			status = "operator_code_refused";
		} else if (code == 604) {
			status = "account_unknown";
		} else if (code == 401 || code == 403) {
			status = "password_refused";
		} else {
			status = "no_answer";
		}
		Intent intent = new Intent("splash_intent");
		intent.putExtra("status", status);
		intent.putExtra("code", code);
		// The broadcast manager delivers on the main thread, whatever thread sends.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Called on the SIP thread with the server's presence rows: {number, state index, note}. */
	public final void onPresence(java.util.List<Object[]> rows) {
		CallLogManager.getInstance(this).setPresence(rows);
	}
}
