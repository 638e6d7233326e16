package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.host.ContactsStandIn;
import com.elvalio.stubs.server.SipMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppHarness {

	static final String ME = "15550100000", ALICE = "15550100001", BOB = "15550100002";
	ChatPeer alice, bob;

	/** Launches with Alice (and Bob) registered as plain SIP clients. */
	void launchWithPeers(boolean withBob) throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE", ALICE + " pa YOUR_OP_CODE", BOB + " pb YOUR_OP_CODE");
		mainScreen();
		alice = new ChatPeer(server.getPort(), ALICE, "pa", "YOUR_OP_CODE");
		bob = withBob ? new ChatPeer(server.getPort(), BOB, "pb", "YOUR_OP_CODE") : null;
	}

	/** The chat as the service opens it, from the running app. */
	SendMessageActivity openChat(Intent intent) {
		app.startActivity(intent.setClass(app, SendMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return Robolectric.buildActivity(SendMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	static ListView list(Activity chat) {
		return (ListView) chat.findViewById(R.id.message_list);
	}

	/** Row `i` of the chat, laid out in the list so it can anchor the popup. */
	static View row(SendMessageActivity chat, int i) {
		ListView list = list(chat);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i);
	}

	static void send(SendMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	/** Runs the picker the chat started, ticks the given numbers and presses Done. */
	void pick(SendMessageActivity chat, String groupName, String... numbers) {
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, started.intent).setup().get();
		ListView people = (ListView) picker.findViewById(R.id.people_list);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			if (Arrays.asList(numbers).contains(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				row.performClick();
			}
		}
		((EditText) picker.findViewById(R.id.group_name)).setText(groupName);
		picker.findViewById(R.id.done).performClick();
		shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The peer's next MESSAGE; the app runs meanwhile. */
	static SipMessage next(ChatPeer peer) throws Exception {
		waitFor(() -> !peer.received.isEmpty());
		return peer.received.poll();
	}

	@After
	public void closePeers() {
		for (ChatPeer p : new ChatPeer[] { alice, bob }) {
			if (p != null) {
				p.close();
			}
		}
	}

	@Test
	public void textGoesBothWaysAndAReceivedOneIsUnreadUntilTheChatShowsIt() throws Exception {
		launchWithPeers(false);
		CallLogManager store = CallLogManager.getInstance(app);
		assertEquals(200, alice.send(ME, "hello from Alice").code);
		waitFor(() -> store.getUnreadCount(ALICE) == 1);

		SendMessageActivity chat = openChat(new Intent().putExtra("number", ALICE));
		waitFor(() -> list(chat).getAdapter().getCount() == 1 && store.getUnreadCount(ALICE) == 0);
		assertEquals(ALICE, ((TextView) chat.findViewById(R.id.name)).getText().toString());

		// Empty text sends nothing; the emoticon pad appends its code.
		chat.findViewById(R.id.button_send).performClick();
		chat.findViewById(R.id.button_emoticon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0)).getChildAt(0).performClick();
		EditText input = (EditText) chat.findViewById(R.id.message_out);
		assertEquals(":)", input.getText().toString());
		send(chat, "hi " + input.getText());

		SipMessage got = next(alice);
		assertEquals("hi :)", got.body);
		assertEquals(ME, got.user("from"));
		waitFor(() -> list(chat).getAdapter().getCount() == 2);
		assertTrue(alice.received.isEmpty());
		assertEquals("", input.getText().toString());

		// A message to someone not registered is stored as failed.
		alice.close();
		server.bindings.remove(ALICE);
		send(chat, "anyone?");
		waitFor(() -> {
			android.database.Cursor c = store.getMessages(ALICE, null, 50);
			c.moveToLast();
			boolean failed = c.getCount() == 3 && c.getInt(c.getColumnIndex("deliverystatus")) == 404;
			c.close();
			return failed;
		});
	}

	@Test
	public void sendingWhileNotRegisteredShowsTheToast() throws Exception {
		launch(LAUNCH_ACCOUNT + "7001");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		SendMessageActivity chat = openChat(new Intent().putExtra("number", ALICE));
		send(chat, "hello?");
		assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
		assertEquals("hello?", ((EditText) chat.findViewById(R.id.message_out)).getText().toString());
	}

	@Test
	public void aFileSentArrivesWithItsStatusAndOneReceivedOpens() throws Exception {
		launchWithPeers(false);
		SendMessageActivity chat = openChat(new Intent().putExtra("number", ALICE));
		File note = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(note.toPath(), "file body".getBytes("UTF-8"));

		// Attach pad, file chooser (4th option), then the file.
		chat.findViewById(R.id.button_filetransfer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) chat.findViewById(R.id.multimedia_share_grid_view);
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.sharing_icon).performClick();
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(102, started.requestCode);
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started.intent).setup().get();
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		int at = 0;
		while (!"note.txt".equals(files.getAdapter().getItem(at))) {
			at++;
		}
		files.performItemClick(null, at, 0);
		shadowOf(chat).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		SipMessage got = next(alice);
		assertEquals("note.txt", got.header("x-file-name"));
		assertEquals("file body", new String(Base64.decode(got.body, Base64.DEFAULT), "UTF-8"));
		waitFor(() -> list(chat).getAdapter().getCount() == 1
				&& "File sent".equals(((TextView) row(chat, 0).findViewById(R.id.status)).getText().toString()));

		alice.send(ME, Base64.encodeToString("from Alice".getBytes("UTF-8"), Base64.NO_WRAP), "X-File-Name: ../reply.txt");
		waitFor(() -> list(chat).getAdapter().getCount() == 2);
		View received = row(chat, 1);
		assertEquals("File received", ((TextView) received.findViewById(R.id.status)).getText().toString());
		received.findViewById(R.id.message).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File stored = new File(view.getData().getPath());
		assertEquals("reply.txt", stored.getName());
		assertEquals("from Alice", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
	}

	@Test
	public void aGroupIsCreatedMessagedRenamedAndLosesAMember() throws Exception {
		launchWithPeers(true);
		ContactsStandIn.register();
		ContactsStandIn.addContact("Alice", false, null, ALICE);
		ContactsStandIn.addContact("Bob", false, null, BOB);
		CallLogManager store = CallLogManager.getInstance(app);
		SendMessageActivity chat = openChat(new Intent().putExtra("number", ALICE));

		// Adding people to a one-to-one chat opens a new group chat, which asks for its id.
		chat.findViewById(R.id.imageViewMenu).performClick();
		chat.findViewById(R.id.textViewAddPeople).performClick();
		pick(chat, "Team", "Bob");
		assertTrue(chat.isFinishing());
		SendMessageActivity group = Robolectric.buildActivity(SendMessageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertFalse(group.findViewById(R.id.message_out).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		waitFor(() -> SendMessageActivity.groupId != null && group.findViewById(R.id.message_out).isEnabled());
		String id = SendMessageActivity.groupId;
		assertEquals("info", next(alice).header("x-group-action"));
		assertEquals("info", next(bob).header("x-group-action"));
		assertEquals("Team", store.getGroupName(id));
		assertEquals(1, store.getAddMemberPermission(id));

		send(group, "hello team");
		assertEquals("hello team", next(alice).body);
		SipMessage toBob = next(bob);
		assertEquals(id, toBob.header("x-group-id"));
		assertEquals(200, alice.send(id, "hi all", "X-Group-Id: " + id).code);
		assertEquals("hi all", next(bob).body);
		waitFor(() -> list(group).getAdapter().getCount() == 2);
		assertEquals("Alice", ((TextView) row(group, 1).findViewById(R.id.sender)).getText().toString());

		group.findViewById(R.id.imageViewMenu).performClick();
		group.findViewById(R.id.textViewChangeGroupName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Crew");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Crew", next(alice).header("x-group-name"));
		next(bob);
		assertEquals("Crew", ((TextView) group.findViewById(R.id.name)).getText().toString());

		group.findViewById(R.id.imageViewMenu).performClick();
		group.findViewById(R.id.textViewRemovePeople).performClick();
		pick(group, "", "Bob");
		assertEquals(ME + ";" + ALICE, String.join(";", new java.util.TreeSet<String>(Arrays.asList(next(alice).body.split(";")))));
		assertFalse(Arrays.asList(next(bob).body.split(";")).contains(BOB));
		waitFor(() -> store.getGroupMembers(id).length == 2);
		assertArrayEquals(new String[] { ME, ALICE }, store.getGroupMembers(id));

		// Bob is out: his messages to the group are refused.
		assertEquals(403, bob.send(id, "still here?", "X-Group-Id: " + id).code);
	}

	@Test
	public void longPressCopiesForwardsAndDeletes() throws Exception {
		launchWithPeers(false);
		ContactsStandIn.register();
		long bobId = ContactsStandIn.addContact("Bob", false, null, BOB);
		CallLogManager store = CallLogManager.getInstance(app);
		alice.send(ME, "copy me");
		SendMessageActivity chat = openChat(new Intent().putExtra("number", ALICE));
		waitFor(() -> list(chat).getAdapter().getCount() == 1);

		row(chat, 0).performLongClick();
		assertTrue(chat.optionsPopup.isShowing());
		chat.optionsPopup.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(chat.optionsPopup.isShowing());

		// Forward: the contact picker, then that contact's chat with the text composed.
		row(chat, 0).performLongClick();
		chat.optionsPopup.forwardButton.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, bobId)));
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(BOB, forward.getStringExtra("number"));
		assertEquals("copy me", forward.getStringExtra("compose"));

		row(chat, 0).performLongClick();
		chat.optionsPopup.deleteButton.performClick();
		assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		waitFor(() -> list(chat).getAdapter().getCount() == 0);
		android.database.Cursor left = store.getMessages(ALICE, null, 50);
		assertEquals(0, left.getCount());
		left.close();
	}
}
