/*
 * Covers the invite screen: contacts with at least one number are listed and filtered by the
 * search field. Checked rows are invited by SMS through the harness server, or by an email handed
 * to a chooser. With nothing checked, the number or address typed into the dialog is used instead.
 * The helpers open the screen after launch, answer its input dialogs, and read its rows and info
 * line.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.host.ContactsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest extends AppHarness {

	InviteFriendsActivity invite;

	/** The registered app's invite screen. */
	void openInvite() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		mainScreen();
		// Built directly rather than from the More page, after the app has reached its main
		// screen.
		invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
	}

	/** Taps the button and answers the dialog it opens, with this text unless null. */
	void tap(int button, String typed) {
		invite.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom frame holds the input field as its first child.
		EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		if (typed != null) {
			field.setText(typed);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	String info() {
		return ((TextView) invite.findViewById(R.id.info)).getText().toString();
	}

	String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tvName)).getText().toString();
	}

	/** The mail the chooser offers to the mail apps. */
	Intent email() {
		// Mail goes through a chooser, whose started intent wraps the actual send intent.
		return shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void smsAndEmailToCheckedContactsFoundBySearch() throws Exception {
		ContactsStandIn.register();
		ContactsStandIn.addEmail(ContactsStandIn.addContact("Bob", false, null, "555 0102", "(555) 0103"), "bob@example.org");
		ContactsStandIn.addEmail(ContactsStandIn.addContact("Alice", false, null, "555-0101"), "alice@example.org");
		// Carol has no number and is left out, so only two rows appear, with Alice first.
		ContactsStandIn.addContact("Carol", false, null);
		openInvite();
		ListView list = (ListView) invite.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Alice", name(list, 0));

		((EditText) invite.findViewById(R.id.searchText)).setText("Bo");
		waitFor(() -> list.getChildCount() == 1 && name(list, 0).equals("Bob"));
		// Ticks Bob while the list is filtered; the tick survives clearing the search, and row 0
		// is then Alice.
		list.getChildAt(0).findViewById(R.id.invite).performClick();
		((EditText) invite.findViewById(R.id.searchText)).setText("");
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.invite).performClick();

		tap(R.id.invite_by_sms, null);
		// One SMS goes to each number: Bob's two and Alice's one. Each entry holds the sender
		// account, the number with spaces, dashes and brackets removed, and the text.
		waitFor(() -> server.smsSent.size() == 3 && info().equals("Invitation sent"));
		assertArrayEquals(new String[] {"15550100000", "5550102", invite.getString(R.string.sms_content)}, server.smsSent.get(0));
		assertEquals("5550101", server.smsSent.get(2)[1]);

		tap(R.id.invite_by_email, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] {"bob@example.org, alice@example.org"},
				email().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void withNoneCheckedTheTypedNumberOrAddressIsUsedAndAnEmptyOneSendsNothing() throws Exception {
		ContactsStandIn.register();
		openInvite();
		tap(R.id.invite_by_sms, "");
		tap(R.id.invite_by_sms, "call me");
		// Neither the empty text nor "call me" yields a number, so neither sends an SMS.
		waitFor(() -> info().equals("Invitation not sent"));
		tap(R.id.invite_by_sms, "555 0199");
		waitFor(() -> info().equals("Invitation sent"));
		assertEquals(1, server.smsSent.size());
		// Only the typed number is sent, normalized as for contacts.
		assertEquals("5550199", server.smsSent.get(0)[1]);

		tap(R.id.invite_by_email, "friend@example.org");
		shadowOf(Looper.getMainLooper()).idle();
		Intent email = email();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"friend@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
