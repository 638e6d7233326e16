/*
 * Checks start-up: the splash registers the account and hands over to the dial pad inside
 * RootActivity. An operator code the server refuses makes the splash ask for one. A second splash
 * started while the service runs goes straight through to the main screen.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

	@Test
	public void launchRegistersAndOpensTheDialPad() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		ITelMobileDialerGUI dialPad = mainScreen();

		assertTrue(SIPProvider.registered);
		// The splash finishes itself once the main screen is up.
		assertTrue(splash.isFinishing());
		assertNotNull(dialPad);
		assertEquals("RootActivity", dialPad.getParent().getClass().getSimpleName());
		// The server now holds a binding for the account's number.
		assertNotNull(server.bindings.get("15550100000"));
	}

	@Test
	public void refusedOperatorCodeAsksForItAndTheTypedOneRegisters() throws Exception {
		launch(LAUNCH_ACCOUNT + "7001");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog is the splash's managed dialog 100, shown before any registration.
		assertSame(dialog, Shadows.shadowOf(splash).getDialogById(100));
		assertTrue(!SIPProvider.registered);

		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("7001");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertNotNull(mainScreen());
		assertTrue(SIPProvider.registered);
		// The confirmed code is saved in the MobileDialer preferences.
		assertEquals("7001", app.getSharedPreferences("MobileDialer", 0).getString("op_code", ""));
	}

	@Test
	public void aSecondLaunchWhileTheServiceRunsReachesTheMainScreen() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		mainScreen().getParent().finish();

		SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The running service gets a new start command, which brings the main screen back and lets
		// the new splash finish.
		service.startCommand(0, 0);
		assertNotNull(mainScreen());
		assertTrue(again.isFinishing());
	}
}
