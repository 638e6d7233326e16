package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHarness;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.host.ContactsStandIn;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the launcher to the phone book tab, with the contacts in the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest extends AppHarness {

	RootActivity root;
	PhoneBookContainerActivity book;
	/**
	 * The id addContact returned; ContactHelper.isFavourite takes it as a string.
	 */
	long mary;

	@Before
	public void contacts() {
		ContactsStandIn.register();
		ContactsStandIn.addContact("Bob Stone", false, null, "15550100001");
		ContactsStandIn.addContact("Anna Bell", false, null, "15550100008");
		// Mary is starred and has two numbers; No Number has none and appears in no list below.
		mary = ContactsStandIn.addContact("Mary Jones", true, null, "+1 (555) 010-0002", "555 0199");
		ContactsStandIn.addContact("No Number", false, null);
	}

	/** Launches, opens the phone book tab and returns the all-contacts list once it has rows. */
	ListView openPhoneBook() throws Exception {
		// A test that launched with its own setup already has server set.
		if (server == null)
			launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		root = (RootActivity) mainScreen().getParent();
		((LinearLayout) root.findViewById(R.id.tabs)).getChildAt(2).performClick();
		// The third tab's click makes the phone book the current local activity.
		book = (PhoneBookContainerActivity) root.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> book.findViewById(R.id.main_window) != null);
		ListView list = (ListView) book.findViewById(R.id.main_window).findViewById(android.R.id.list);
		// Rows arrive after the list is created, so it is polled until the first one is laid out.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	static List<String> texts(ListView list, int id) throws Exception {
		// Waiting until every adapter row has a child view makes the read cover the whole list.
		waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return out;
	}

	@Test
	public void listShowsTheContactsWithNumbersAndTheSearchFilters() throws Exception {
		ListView list = openPhoneBook();
		// Sorted by name, with No Number left out.
		assertEquals(List.of("Anna Bell", "Bob Stone", "Mary Jones"), texts(list, R.id.contact_name));

		((EditText) book.findViewById(R.id.searchText)).setText("st");
		// The lower-case "st" still matches "Stone", leaving one row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("Bob Stone"), texts(list, R.id.contact_name));

		book.findViewById(R.id.add_contact).performClick();
		// The add button asks the host to insert a contact.
		assertEquals(Intent.ACTION_INSERT, shadowOf(app).getNextStartedActivity().getAction());
		// Back with no details shown goes to the dial pad.
		book.onBackPressed();
		assertTrue(root.getLocalActivityManager().getCurrentActivity() instanceof ITelMobileDialerGUI);
	}

	@Test
	public void sideIndexJumpsToALetter() throws Exception {
		// Ten more contacts, Cole to Lole, give the index one letter each from C to L.
		for (char c = 'C'; c <= 'L'; c++)
			ContactsStandIn.addContact(c + "ole", false, null, "1555020" + c);
		ListView list = openPhoneBook();
		LinearLayout side = (LinearLayout) book.findViewById(R.id.side_index);
		assertEquals(13, side.getChildCount()); // A, B, C..L, M
		// Index 5 is F after A, B, C, D and E.
		TextView f = (TextView) side.getChildAt(5);
		assertEquals("F", f.getText().toString());

		// The touch lands at the vertical centre of the F cell, in the side index's coordinates.
		float y = f.getTop() + f.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView shown = (TextView) book.findViewById(R.id.scroll_text);
		// Fole is row 5 after Anna, Bob, Cole, Dole and Eole, so the list must scroll there, and
		// the letter shows while the finger is down.
		waitFor(() -> "F".contentEquals(shown.getText()) && list.getFirstVisiblePosition() == 5);
		assertTrue(shown.isShown());
		side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		assertFalse(shown.isShown());
	}

	/** Opens Mary's details from the list and returns her number list. */
	ListView openMary() throws Exception {
		// Row 2 is Mary in the order Anna, Bob, Mary.
		openPhoneBook().getChildAt(2).performClick();
		waitFor(() -> book.findViewById(R.id.phoneno) != null);
		ListView numbers = (ListView) book.findViewById(R.id.phoneno);
		waitFor(() -> numbers.getChildCount() == 2);
		return numbers;
	}

	@Test
	public void detailsShowTheNumbersAndTheStarTogglesTheFavourite() throws Exception {
		ListView numbers = openMary();
		assertEquals("Mary Jones", ((TextView) book.findViewById(R.id.display_name)).getText().toString());
		assertEquals(List.of("+1 (555) 010-0002", "555 0199"), texts(numbers, android.R.id.text1));

		book.findViewById(R.id.fav).performClick();
		// Mary starts starred, so the first tap clears the favourite and the second sets it again.
		assertFalse(ContactHelper.isFavourite(app, mary + ""));
		book.findViewById(R.id.fav).performClick();
		assertTrue(ContactHelper.isFavourite(app, mary + ""));
	}

	@Test
	public void callSmsAndChatFromDetailsReachTheService() throws Exception {
		List<String> calls = new ArrayList<String>();
		// Records the number each dialler broadcast carries in its "startcall" extra.
		LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				if (intent.hasExtra("startcall"))
					calls.add(intent.getStringExtra("startcall"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		ListView numbers = openMary();
		View options = book.findViewById(R.id.show_options_layout);
		assertFalse(options.isShown());

		// Picking a number shows the options for it.
		numbers.getChildAt(0).performClick();
		assertTrue(options.isShown());
		book.findViewById(R.id.call_button).performClick();
		waitFor(() -> calls.size() == 1);
		// Only the digits of "+1 (555) 010-0002" are called; the options close afterwards.
		assertEquals("15550100002", calls.get(0));
		assertFalse(options.isShown());
		assertEquals(CallFrameGUIActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		numbers.getChildAt(1).performClick();
		book.findViewById(R.id.sms_button).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// "555 0199" loses its space in the smsto URI.
		assertEquals("smsto:5550199", shadowOf(app).getNextStartedActivity().getDataString());

		numbers.getChildAt(0).performClick();
		book.findViewById(R.id.ims_button).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals("com.elvalio.itelmobiledialer.ims.SendMessageActivity", chat.getComponent().getClassName());
		// The chat gets the same digits-only number as the call.
		assertEquals("15550100002", chat.getStringExtra("number"));
	}

	@Test
	public void favouritesOpenWhenTheServerHasNoIm() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		// The new feature list reaches the app only at its next registration.
		server.features = "FILE_TRANSFER";
		// The next launch registers again and gets the feature list without IM.
		mainScreen().getParent().finish();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Running the service's start again registers anew and fetches the features without IM.
		service.startCommand(0, 0);
		openPhoneBook();
		assertFalse(book.findViewById(R.id.subscribed_numbers_tab).isShown());

		book.findViewById(R.id.favourites_tab).performClick();
		// The pager's second child is the page the tab opened.
		ListView page = (ListView) ((ViewGroup) book.findViewById(R.id.viewPager)).getChildAt(1);
		waitFor(() -> page.getAdapter() != null && page.getAdapter().getCount() == 1);
		assertTrue(page.isShown());
		// Only Mary is starred.
		assertEquals(List.of("Mary Jones"), texts(page, android.R.id.text1));
	}

	@Test
	public void subscribedNumbersShowTheServersPresence() throws Exception {
		// Each contact with a number gets an account on the server.
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE", "15550100001 pw YOUR_OP_CODE", "15550100002 pw YOUR_OP_CODE",
				"15550100008 pw YOUR_OP_CODE");
		// Bob and Mary are online and Mary published a state; Anna is not online.
		server.bindings.put("15550100001", new InetSocketAddress("127.0.0.1", 9));
		// A binding entry is what marks a number online here.
		server.bindings.put("15550100002", new InetSocketAddress("127.0.0.1", 9));
		server.presence.put("15550100002", new String[] {"busy", "in a meeting"});
		ListView all = openPhoneBook();

		book.findViewById(R.id.subscribed_numbers_tab).performClick();
		ListView page = (ListView) ((ViewGroup) book.findViewById(R.id.viewPager)).getChildAt(1);
		// Anna has an account but no binding, so only two rows.
		waitFor(() -> page.getAdapter() != null && page.getAdapter().getCount() == 2);
		assertEquals(List.of("Bob Stone", "Mary Jones"), texts(page, android.R.id.text1));
		// A number with no published state shows "available"; a published one shows its state and
		// note.
		assertEquals(List.of("available", "busy: in a meeting"), texts(page, android.R.id.text2));

		book.findViewById(R.id.all_tab).performClick();
		// Back on the all page, Mary's presence icon shows once her state has come in.
		waitFor(() -> all.getChildAt(2).findViewById(R.id.presence_icon).isShown());
		// Only Mary has a note; Anna, who is not online, shows no icon.
		assertEquals(List.of("", "", "in a meeting"), texts(all, R.id.presence_note));
		assertFalse(all.getChildAt(0).findViewById(R.id.presence_icon).isShown());
	}
}
