package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the typed operator code and has the service register again with it.
 */
final class OperatorCodeOkListener implements DialogInterface.OnClickListener {

	final SplashScreen splash;
	final EditText opcode;

	OperatorCodeOkListener(SplashScreen splashScreen, EditText editText) {
		splash = splashScreen;
		opcode = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// commit(), not apply(): the service reads the code as soon as the broadcast arrives.
		splash.prefs.edit().putString("op_code", opcode.getText().toString().trim()).commit();
		splash.restartSipProvider();
	}
}
