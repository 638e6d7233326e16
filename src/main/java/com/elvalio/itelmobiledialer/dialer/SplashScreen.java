/*
 * A splash activity that stores three login preferences, starts DialerService, and listens through
 * SplashStatusReceiver for broadcasts on the local splash_intent action. startPolling posts a
 * SplashStatusPoller to the main-thread handler. The activity can also show a numeric
 * operator-code dialog. It can broadcast a restart_sip_provider request on the dialer GUI intent
 * action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

public class SplashScreen extends Activity {

	SharedPreferences prefs;
	private SplashStatusPoller statusPoller;

	SplashDelayedTask delayedTask = new SplashDelayedTask(this);
	/**
	 * The handler is created with the activity on the main thread, so posted runnables run there.
	 */
	Handler handler = new Handler();
	BroadcastReceiver statusReceiver = new SplashStatusReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		// commit finishes the write before the service is started below.
		prefs.edit().putString("op_code", "YOUR_OP_CODE").putString("username", "15550100000")
				.putString("password", "YOUR_PASSWORD").commit();
		startService(new Intent(this, DialerService.class));

		setContentView(R.layout.splash);
		// The receiver is registered here and unregistered in onDestroy, and the two calls must
		// stay paired.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("splash_intent"));
		statusPoller = new SplashStatusPoller(this);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppStateUtil.onUserLeaveHint();
	}

	public final void startPolling() {
		// statusPoller is created in onCreate, so this must not be called before onCreate runs.
		handler.post(statusPoller);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// Only id 100 builds a dialog; any other id returns null.
		switch (id) {
			case 100:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
				EditText opcode = new EditText(this);
				opcode.setInputType(InputType.TYPE_CLASS_NUMBER);
				opcode.setHint(R.string.operator_code_hint);
				builder.setPositiveButton(android.R.string.ok, new OperatorCodeOkListener(this, opcode));
				builder.setOnCancelListener(new OperatorCodeCancelListener(this));
				dialog = builder.create();
				// setView with 10-pixel spacing on each side pads the input inside the dialog.
				dialog.setView(opcode, 10, 10, 10, 10);
				break;
		}

		return dialog;
	}

	/**
	 * The method synchronizes on the activity, so overlapping calls send their broadcasts one at a
	 * time.
	 */
	final synchronized void restartSipProvider() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("restart_sip_provider", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
