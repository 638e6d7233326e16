/*
 * Drives MoneyTransferActivity against a MoneyServer on a free port, whose address and port
 * start() writes into the preferences before any activity is built. open() builds the activity and
 * waits for the country list or an error toast, send() fills the form and presses next, page()
 * waits for the confirmation fragment, password() submits the password dialog, and alert() with
 * ok() reads and dismisses the next alert. Every wait goes through waitFor(), which runs the main
 * looper between polls.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.*;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.server.MoneyServer;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The money screen (started directly; the app opens it from the More page) against the money server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
	MoneyServer server;
	ActivityController<MoneyTransferActivity> controller;
	MoneyTransferActivity activity;
	/**
	 * Set by alert() and pressed by ok(), so ok() must follow an alert() call.
	 */
	AlertDialog shown;

	@Before
	public void start() throws Exception {
		// Bangladesh's partner pays out at once, Nigeria's after 10 s.
		server = new MoneyServer(0, Arrays.asList("A 15550100000 YOUR_PASSWORD USD 500.00", "C 880 2 0 Bangladesh", "C 234 1 10000 Nigeria"));
		// The account as SplashScreen stores it.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("username", "15550100000")
				.putString("password", "YOUR_PASSWORD").putString("money_server_address", "127.0.0.1").putInt("money_server_port", server.port()).commit();
	}

	@After
	public void stop() throws Exception {
		controller.destroy(); // closes the link, which ends a transfer still waiting
		server.close();
	}

	void open() {
		activity = (controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup()).get();
		// Two countries mean the login and list worked; a toast means the connection failed
		// instead, as aClosedLinkIsReported expects.
		waitFor(() -> ((Spinner) activity.findViewById(R.id.country_spinner)).getCount() == 2 || ShadowToast.shownToastCount() > 0);
	}

	void send(int country, String amount, String notify) {
		((Spinner) activity.findViewById(R.id.country_spinner)).setSelection(country);
		((EditText) activity.findViewById(R.id.transaction_number_input)).setText("8801712345678");
		((EditText) activity.findViewById(R.id.amount_input)).setText(amount);
		((EditText) activity.findViewById(R.id.notification_number_input)).setText(notify);
		activity.findViewById(R.id.next_button).performClick();
	}

	MoneyTransferConfirmationFragment page() {
		waitFor(() -> activity.findViewById(R.id.confirm_button) != null);
		// The fragment is found by its tag once its confirm button is on screen.
		return (MoneyTransferConfirmationFragment) activity.getSupportFragmentManager().findFragmentByTag("confirmation");
	}

	void password(MoneyTransferConfirmationFragment page, String password) {
		page.passwordInput.setText(password);
		page.passwordDialog.findViewById(R.id.ok_button).performClick();
	}

	/** The oldest alert showing, but progress. */
	String alert() {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly; only dialogs still
		// showing count, and the first in shown order wins.
		waitFor(() -> (shown = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)).findFirst().orElse(null)) != null);
		return shadowOf(shown).getMessage().toString();
	}

	void ok() {
		// Idling after the click lets the dismissal and whatever it triggers run before the next
		// step.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		// The condition is checked before each sleep and the main looper idled after it; past 5
		// seconds the assert fails the test, and an interrupt only retries.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle())
			try {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
	}

	@Test
	public void transferIsQuotedConfirmedWithThePasswordAndDone() {
		open();
		send(0, "9999", "");
		// 9999 exceeds the 500.00 balance, so no quote page is opened.
		assertEquals("Insufficient balance: 500.00 USD", alert());
		ok();

		send(0, "50", "15550100000");
		MoneyTransferConfirmationFragment page = page();
		String rows = "";
		for (int id : new int[] { R.id.country_name, R.id.amount_label, R.id.total_cost, R.id.sms_cost })
			rows += ((TextView) activity.findViewById(id)).getText() + "|";
		// The notify number adds an SMS cost of 0.05; the 51.05 total leaves 500.00 − 51.05 =
		// 448.95, the balance in the final alert.
		assertEquals("Bangladesh|Amount (USD)|51.05|0.05|", rows);
		activity.findViewById(R.id.confirm_button).performClick();
		password(page, "wrong");
		// A wrong password keeps the dialog open with its error text.
		assertTrue(page.passwordDialog.isShowing());
		assertEquals("Password is not correct", page.errorMessageView.getText().toString());

		password(page, "YOUR_PASSWORD");
		assertEquals("Sent 50.00 USD to 8801712345678 (Bangladesh), transaction T1000. Balance: 448.95 USD", alert());
		ok();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noResultInAMinuteAsksForTheStatus() {
		open();
		send(1, "20", "");
		MoneyTransferConfirmationFragment page = page();
		activity.findViewById(R.id.confirm_button).performClick();
		password(page, "YOUR_PASSWORD");
		// The transaction id in the progress message shows the server accepted the transfer;
		// Nigeria's 10 s payout keeps it waiting.
		waitFor(() -> shadowOf(MoneyTransferConfirmationFragment.progressDialog).getMessage().toString().endsWith("T1000"));

		// The minute passes at once (idleFor would also draw every frame of the spinning progress).
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.your_transaction_is_processing_check_status_later), alert());
		ok();
		assertFalse(activity.isFinishing()); // it stays for the answer
		// Once the notice is dismissed, the activity shows the server's status answer for the same
		// transaction.
		assertEquals("Transaction T1000: processing", alert());
	}

	@Test
	public void aClosedLinkIsReported() throws Exception {
		open();
		send(0, "10", "");
		page();
		// Closing the server while the confirmation page shows drops the link the activity keeps
		// in a static field.
		server.close();
		waitFor(() -> !MoneyTransferActivity.serverConnection.isConnected());
		activity.findViewById(R.id.confirm_button).performClick();
		assertEquals("Not connected to server", alert());
		ok();
		assertTrue(activity.isFinishing());

		// No server at all: the login's toast, then the quote's.
		open();
		assertEquals("Connection to server closed", ShadowToast.getTextOfLatestToast());
		send(0, "10", "");
		// Two toasts: the failed login's and the quote's.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}
}
