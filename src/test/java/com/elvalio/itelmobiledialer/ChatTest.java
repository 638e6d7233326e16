/*
 * Robolectric tests of SendMessageActivity against the operator server, with the app's account
 * plus two SipPhone peers: text both ways with unread counts, a send refused while unregistered,
 * files and camera captures, and group chats. They also cover the long-press popup and chat
 * screens stacked over each other. Most tests call launchWithPeers first. Chat screens are started
 * from the application and built from the recorded intent, and pickers and choosers are built the
 * same way, with their results fed back through receiveResult. next() drives the main looper until
 * a peer has a MESSAGE and then removes it, so each call consumes messages in order.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppHarness {

	static final String ME = "15550100000", ALICE = "15550100001", BOB = "15550100002", OP = "YOUR_OP_CODE";
	SipPhone alice, bob;
	CallLogManager store;

	/** The app on its main screen, with Alice and Bob registered as plain SIP clients. */
	void launchWithPeers() throws Exception {
		// The two peers use the passwords pa and pb; all three accounts share OP, and the
		// SipPhones below register with the same values.
		launch(LAUNCH_ACCOUNT + OP, ALICE + " pa " + OP, BOB + " pb " + OP);
		mainScreen();
		alice = phone(ALICE, "pa", OP);
		bob = phone(BOB, "pb", OP);
		// The same store holds the messages, unread counts and group data that the asserts read.
		store = CallLogManager.getInstance(app);
	}

	/** The chat with the extra the service uses, started from the running app. */
	SendMessageActivity openChat(String number) {
		// Only the built activity is wanted, not its lifecycle controller.
		return chatScreen(number).get();
	}

	ActivityController<SendMessageActivity> chatScreen(String number) {
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; the recorded intent
		// is then fetched back and built with setup, and the controller is returned so tests can
		// drive pause, stop and destroy.
		app.startActivity(new Intent(app, SendMessageActivity.class).putExtra("number", number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return Robolectric.buildActivity(SendMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int rows(Activity chat) {
		// The row count is taken from the adapter, so it holds even before the list is laid out.
		return ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount();
	}

	/** Row i of the chat, laid out so it can anchor the popup. */
	static View row(Activity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		// Without a measure and layout the ListView has no child views; 480 by 2000 pixels gives
		// room for every row these tests create, so getChildAt(i) matches row i.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	/** Runs the picker the chat started: ticks the named people, presses Done, returns the result. */
	static void pick(Activity chat, String groupName, String name) {
		IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		// The picker is built from the intent the chat started for a result, since Robolectric
		// does not launch it.
		IMSPeopleSelectionActivity picker = build(IMSPeopleSelectionActivity.class, started.intent);
		ListView people = (ListView) picker.findViewById(R.id.people_list);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			// Each adapter row is inflated on its own, and clicking it ticks that person when the
			// name shown matches.
			View row = people.getAdapter().getView(i, null, people);
			if (text(row, R.id.name).equals(name)) {
				row.performClick();
			}
		}
		((EditText) picker.findViewById(R.id.group_name)).setText(groupName);
		picker.findViewById(R.id.done).performClick();
		// The picker's result code and intent are delivered to the chat as if the system had
		// returned them.
		shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The peer's next MESSAGE; the app runs meanwhile. */
	static SipMessage next(SipPhone peer) throws Exception {
		// Messages arrive on the peer's socket while the looper runs, and poll removes the one
		// returned, so the next call returns the following message.
		waitFor(() -> !peer.received.isEmpty());
		return peer.received.poll();
	}

	@Test
	public void textGoesBothWaysAndAReceivedOneIsUnreadUntilTheChatShowsIt() throws Exception {
		launchWithPeers();
		// The peer's send returns the server's final response, so code 200 means the MESSAGE was
		// delivered to the app.
		assertEquals(200, alice.send(ME, "hello from Alice").code);
		waitFor(() -> store.getUnreadCount(ALICE) == 1);

		SendMessageActivity chat = openChat(ALICE);
		// Opening the chat both shows the stored message and clears its unread count.
		waitFor(() -> rows(chat) == 1 && store.getUnreadCount(ALICE) == 0);
		// No contact is registered in this test, so the header shows the bare number.
		assertEquals(ALICE, text(chat.getWindow().getDecorView(), R.id.name));

		// Empty text sends nothing; the emoticon pad appends its code.
		chat.findViewById(R.id.button_send).performClick();
		// The emoticon pad is filled in when this click's work runs on the looper, hence the idle
		// before its first button is clicked.
		chat.findViewById(R.id.button_emoticon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0)).getChildAt(0).performClick();
		EditText input = (EditText) chat.findViewById(R.id.message_out);
		send(chat, "hi " + input.getText());

		SipMessage got = next(alice);
		// The first emoticon adds ":)" to the input, so the text sent reads "hi :)".
		assertEquals("hi :)", got.body);
		assertEquals(ME, got.user("from"));
		waitFor(() -> rows(chat) == 2);
		// The peer received exactly one MESSAGE, which proves that the empty send earlier sent
		// nothing.
		assertTrue(alice.received.isEmpty());
		assertEquals("", input.getText().toString());
	}

	@Test
	public void sendingWhileNotRegisteredShowsTheToast() throws Exception {
		// The only account is given "7001" in place of OP, so registration does not succeed; the
		// dialog the app then shows is the cue that launching is done.
		launch(LAUNCH_ACCOUNT + "7001");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		SendMessageActivity chat = openChat(ALICE);
		send(chat, "hello?");
		assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
		// The refused text stays in the input, so nothing typed is lost.
		assertEquals("hello?", text(chat.getWindow().getDecorView(), R.id.message_out));
	}

	@Test
	public void aFileSentArrivesWithItsStatusAndOneReceivedOpens() throws Exception {
		launchWithPeers();
		SendMessageActivity chat = openChat(ALICE);
		// The file is placed in external storage, where the chooser lists files.
		Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(), "file body".getBytes("UTF-8"));

		// Attach pad, its fourth option (the file chooser), then the file.
		chat.findViewById(R.id.button_filetransfer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) chat.findViewById(R.id.multimedia_share_grid_view);
		// The grid's item at index 3 is the file chooser, the fourth option.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.sharing_icon).performClick();
		IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		FileChooserActivity chooser = build(FileChooserActivity.class, started.intent);
		// The chooser's file list is the first child of its content view.
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		int at = 0;
		while (!"note.txt".equals(files.getAdapter().getItem(at))) {
			at++;
		}
		// Clicking the item is what sets the chooser's result, which is then passed back to the
		// chat.
		files.performItemClick(null, at, 0);
		shadowOf(chat).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		SipMessage got = next(alice);
		assertEquals("note.txt", got.header("x-file-name"));
		// The body is the file's bytes in Base64 with flags 0, and the name travels in
		// X-File-Name.
		assertEquals("file body", new String(Base64.decode(got.body, 0), "UTF-8"));
		waitFor(() -> rows(chat) == 1 && text(row(chat, 0), R.id.status).equals("File sent"));

		// A received file is kept under its bare name, shown as received, and opens on a tap.
		alice.send(ME, Base64.encodeToString("from Alice".getBytes("UTF-8"), 0), "X-File-Name: ../reply.txt");
		// The incoming file names its path as ../reply.txt.
		waitFor(() -> rows(chat) == 2);
		assertEquals("File received", text(row(chat, 1), R.id.status));
		row(chat, 1).findViewById(R.id.message).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Only reply.txt reaches the view intent, and reading the file back from that path proves
		// the content was written there.
		assertEquals("reply.txt", view.getData().getLastPathSegment());
		assertEquals("from Alice", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aPhotoTakenIsSentAndAVideoCaptureCancelledLaterLeavesIt() throws Exception {
		launchWithPeers();
		SendMessageActivity chat = openChat(ALICE);
		// Registering resolvers for both capture actions lets the capture intents find an
		// activity.
		cameraApp(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
		chat.onAttachmentSelected(0);
		IntentForResult photo = shadowOf(chat).getNextStartedActivityForResult();
		// The chat chooses the output file in EXTRA_OUTPUT; the test writes bytes there as a
		// camera would, then returns RESULT_OK with no data.
		File taken = new File(((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(taken.toPath(), "jpeg".getBytes("UTF-8"));
		shadowOf(chat).receiveResult(photo.intent, Activity.RESULT_OK, null);
		// The photo is sent under the name of the file the chat chose.
		assertEquals(taken.getName(), next(alice).header("x-file-name"));

		chat.onAttachmentSelected(1);
		// The video capture is cancelled, and the earlier photo file must still exist afterwards.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(taken.exists());
	}

	@Test
	public void aGroupIsCreatedMessagedRenamedAndLosesAMember() throws Exception {
		launchWithPeers();
		ContactsStandIn.register();
		// Contacts let the picker list people by name and let group rows show the sender's name.
		ContactsStandIn.addContact("Alice", false, null, ALICE);
		ContactsStandIn.addContact("Bob", false, null, BOB);
		SendMessageActivity chat = openChat(ALICE);
		// The add-people entry stays hidden until the menu is opened.
		assertFalse(chat.findViewById(R.id.textViewAddPeople).isShown());

		// Adding people to a one-to-one chat opens a group chat, which waits for the server's id.
		chat.findViewById(R.id.imageViewMenu).performClick();
		chat.findViewById(R.id.textViewAddPeople).performClick();
		pick(chat, "Team", "Bob");
		assertTrue(chat.isFinishing());
		// The group chat is a new activity started by the one-to-one chat, which finishes.
		SendMessageActivity group = build(SendMessageActivity.class, shadowOf(chat).getNextStartedActivity());
		assertFalse(group.findViewById(R.id.message_out).isEnabled());
		// Advancing the clock 150 ms runs delayed work on the main looper; input stays disabled
		// until the server's group id comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		waitFor(() -> group.findViewById(R.id.message_out).isEnabled());
		String id = SendMessageActivity.groupId;
		// The count covers this account plus both people picked.
		assertEquals("3 participants", text(group.getWindow().getDecorView(), R.id.number));
		assertEquals("Team", next(alice).header("x-group-name"));
		// The two members are told in different ways: ALICE gets the group name, and BOB gets an
		// info action.
		assertEquals("info", next(bob).header("x-group-action"));
		assertEquals(1, store.getAddMemberPermission(id));

		send(group, "hello team");
		assertEquals("hello team", next(alice).body);
		// A group message goes to each member, and carries the group id.
		assertEquals(id, next(bob).header("x-group-id"));
		// A message addressed to the group id is passed by the server to the other members, so
		// BOB's copy is consumed first.
		alice.send(id, "hi all", "X-Group-Id: " + id);
		next(bob);
		waitFor(() -> rows(group) == 2);
		// The row names its sender from the contacts.
		assertEquals("Alice", text(row(group, 1), R.id.sender));

		group.findViewById(R.id.imageViewMenu).performClick();
		group.findViewById(R.id.textViewChangeGroupName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Crew");
		// The dialog's view is the EditText; confirming sends the new name to both members and
		// updates the header.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Crew", next(alice).header("x-group-name"));
		next(bob);
		assertEquals("Crew", text(group.getWindow().getDecorView(), R.id.name));

		// Removed, Bob is told once more.
		group.findViewById(R.id.imageViewMenu).performClick();
		group.findViewById(R.id.textViewRemovePeople).performClick();
		// An empty group name is typed here, and picking BOB marks him for removal.
		pick(group, "", "Bob");
		assertEquals(ME + ";" + ALICE, next(alice).body);
		// The new member list, separated by semicolons, reaches the removed member too.
		assertEquals(ME + ";" + ALICE, next(bob).body);
		// The store updates only after the server round trip, so the test waits for it.
		waitFor(() -> store.getGroupMembers(id).length == 2);
		assertArrayEquals(new String[] { ME, ALICE }, store.getGroupMembers(id));
	}

	@Test
	public void longPressCopiesForwardsAndDeletes() throws Exception {
		launchWithPeers();
		ContactsStandIn.register();
		long bobId = ContactsStandIn.addContact("Bob", false, null, BOB);
		alice.send(ME, "copy me");
		ActivityController<SendMessageActivity> screen = chatScreen(ALICE);
		SendMessageActivity chat = screen.get();
		waitFor(() -> rows(chat) == 1);

		row(chat, 0).performLongClick();
		// A long press opens the options popup, and each action below closes it again.
		assertTrue(chat.optionsPopup.isShowing());
		chat.optionsPopup.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(chat.optionsPopup.isShowing());

		// Forward: the contact picker, then that contact's chat with the text composed.
		row(chat, 0).performLongClick();
		chat.optionsPopup.forwardButton.performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The contact picker answers with the content URI of BOB's contact.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bobId)));
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(BOB, forward.getStringExtra("number"));
		// Forwarding starts a chat with BOB's number and the text in compose, rather than sending
		// it.
		assertEquals("copy me", forward.getStringExtra("compose"));

		row(chat, 0).performLongClick();
		chat.optionsPopup.deleteButton.performClick();
		assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(chat) == 0);
		// Deleting removes the message from the store as well as from the list; 50 is the query's
		// row limit.
		assertEquals(0, store.getMessages(ALICE, null, 50).getCount());

		// The forward reorders this chat screen to the front: Bob's chat opens in its place, with
		// the text, and stays Bob's when this one goes.
		screen.newIntent(forward);
		// Delivering the forward intent to the open chat finishes it and starts a fresh screen for
		// the forwarded number.
		assertTrue(chat.isFinishing());
		screen.pause();
		SendMessageActivity bobChat = build(SendMessageActivity.class, shadowOf(chat).getNextStartedActivity());
		// The old screen is destroyed only after BOB's chat exists, so its teardown must not
		// change the new one.
		screen.stop().destroy();
		assertEquals("Bob", text(bobChat.getWindow().getDecorView(), R.id.name));
		// Sending what the input holds shows that the composed text was placed there.
		send(bobChat, text(bobChat.getWindow().getDecorView(), R.id.message_out));
		assertEquals("copy me", next(bob).body);
	}

	@Test
	public void aChatOpenedOverAnotherAndClosedLeavesTheFirstWithItsRecipient() throws Exception {
		launchWithPeers();
		ActivityController<SendMessageActivity> first = chatScreen(ALICE);
		// The lifecycle follows the Android order: the first chat pauses, the second is created,
		// then the first stops.
		first.pause();
		ActivityController<SendMessageActivity> second = chatScreen(BOB);
		first.stop();
		// Back: the first shows again before the second is destroyed.
		second.pause();
		// Going back resumes the first chat before the second is destroyed; the send afterwards
		// checks that the first still targets ALICE.
		first.restart().resume();
		second.stop().destroy();
		send(first.get(), "still Alice");
		assertEquals("still Alice", next(alice).body);
	}
}
