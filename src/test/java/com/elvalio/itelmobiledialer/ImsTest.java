package com.elvalio.itelmobiledialer;

import static com.elvalio.itelmobiledialer.ChatTest.ALICE;
import static com.elvalio.itelmobiledialer.ChatTest.BOB;
import static com.elvalio.itelmobiledialer.ChatTest.ME;
import static com.elvalio.itelmobiledialer.ChatTest.OP;
import static com.elvalio.itelmobiledialer.ChatTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.host.ContactsStandIn;
import com.elvalio.stubs.server.PictureServer;
import com.elvalio.stubs.server.SipMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImsTest extends AppHarness {

	SipPhone alice, bob;
	PictureServer pictures;
	IMSFragmentActivity ims;
	/**
	 * Taken from the app at construction; tests poll it, and the paging test seeds it before the
	 * tab is opened.
	 */
	final CallLogManager store = CallLogManager.getInstance(app);

	/** The app's IM tab, with Alice (a contact) and Bob registered as plain SIP clients. */
	void openIms() throws Exception {
		// Alice and Bob get accounts with passwords pa and pb under the same operator code,
		// matching what phone() is given below.
		launch(LAUNCH_ACCOUNT + OP, ALICE + " pa " + OP, BOB + " pb " + OP);
		// The dial pad is embedded in the tab host, so its parent is the RootActivity that owns
		// the tabs and their local activity manager.
		RootActivity root = (RootActivity) mainScreen().getParent();
		alice = phone(ALICE, "pa", OP);
		bob = phone(BOB, "pb", OP);
		ContactsStandIn.register();
		// Only Alice is a contact, so her rows show a name while Bob's show his number and
		// "Unknown".
		ContactsStandIn.addContact("Alice", false, null, ALICE);
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		// The owner's profile photo is 3 by 5 pixels; the picture test tells it apart from later
		// uploads by its height of 5.
		ContactsStandIn.setProfile("Me", photo.toByteArray());
		ViewGroup tabs = (ViewGroup) root.findViewById(R.id.tabs);
		// The fourth tab is the IM tab; its activity is read back from the local activity manager.
		tabs.getChildAt(3).performClick();
		ims = (IMSFragmentActivity) root.getLocalActivityManager().getCurrentActivity();
		// Runs the work the tab switch posted to the main looper before any test starts asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two messages from Alice, one from Bob, then one in Alice's group "Team" with Bob. */
	void chats() throws Exception {
		alice.send(ME, "one");
		// Waits until the first message is stored as unread before the others are sent.
		waitFor(() -> store.getUnreadCount(ALICE) == 1);
		alice.send(ME, "two");
		bob.send(ME, "yo");
		// Sent to "new", the body names the group and its other members; the reply's X-Group-Id
		// header carries the id the group was given, which the group message then uses.
		String id = alice.send("new", "Team\n" + ME + ";" + BOB, "X-Group-Action: create", "X-Group-Id: new").header("x-group-id");
		waitFor(() -> store.getGroupName(id) != null && store.getUnreadCount(BOB) == 1);
		alice.send(id, "hi team", "X-Group-Id: " + id);
		// Three conversations result, with the group on top once its latest text, "hi team", is
		// shown.
		waitFor(() -> rows() == 3 && text(row(0), R.id.pcl_duration).equals("hi team"));
	}

	ListView history() {
		return (ListView) ims.findViewById(R.id.ims_history);
	}

	int rows() {
		return history().getAdapter().getCount();
	}

	/**
	 * Builds a fresh view each time, since no convertView is passed; asking for a row near the end
	 * also makes the adapter load more, which the paging test relies on.
	 */
	View row(int i) {
		return history().getAdapter().getView(i, null, history());
	}

	@After
	public void stopPictures() {
		// Only the picture test starts a server, so elsewhere the field stays null.
		if (pictures != null) {
			pictures.stop();
		}
	}

	@Test
	public void historyShowsEachConversationWithItsUnreadCountSearchesAndOpensChats() throws Exception {
		openIms();
		chats();
		View group = row(0), fromBob = row(1), fromAlice = row(2);
		assertEquals("Team", text(group, R.id.pcl_name));
		// The three participants are Alice, Bob and the phone's owner.
		assertEquals("3 Participants", text(group, R.id.pcl_number));
		assertEquals("1", text(group, R.id.notification));
		assertEquals(BOB, text(fromBob, R.id.pcl_name));
		assertEquals("Unknown", text(fromBob, R.id.pcl_number));
		assertEquals("Alice", text(fromAlice, R.id.pcl_name));
		assertEquals("two", text(fromAlice, R.id.pcl_duration));
		// Unread counts are kept per conversation: one group message, and two from Alice.
		assertEquals("2", text(fromAlice, R.id.notification));
		// One day header, over the first row of the day.
		assertEquals("Today", text(group, R.id.pcl_header));
		// Alice's row falls on the same day as the group row, so its header is hidden.
		assertEquals(View.GONE, fromAlice.findViewById(R.id.header).getVisibility());

		EditText search = (EditText) ims.findViewById(R.id.searchText);
		search.setText("tea");
		// "tea" matches only the group name "Team".
		waitFor(() -> rows() == 1);
		// A contact's name, as its row shows it, finds the conversation.
		search.setText("lice");
		waitFor(() -> rows() == 1 && text(row(0), R.id.pcl_name).equals("Alice"));
		search.setText("");
		// Clearing the search brings back all three rows.
		waitFor(() -> rows() == 3);

		fromAlice.findViewById(R.id.pcl_content).performClick();
		// Tapping a person's row starts a chat carrying that number; a group row passes the name
		// and all three member numbers.
		assertEquals(ALICE, shadowOf(app).getNextStartedActivity().getStringExtra("number"));
		row(0).findViewById(R.id.pcl_content).performClick();
		Intent groupChat = shadowOf(app).getNextStartedActivity();
		assertEquals("Team", groupChat.getStringExtra("groupname"));
		assertEquals(3, groupChat.getStringArrayExtra("selectednumbers").length);

		// A new group: people picked (request 1001), then its chat.
		ims.findViewById(R.id.create_group_button).performClick();
		// The picker is started for a result, so its code comes back with the fragment bits added.
		IntentForResult pick = shadowOf(ims).getNextStartedActivityForResult();
		assertEquals(1001, pick.requestCode & 0xffff); // the support library keeps the fragment in the upper bits
		assertEquals(IMSPeopleSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Fakes the picker's answer, a group name and two numbers, which the app forwards to a new
		// chat flagged to create the group.
		shadowOf(ims).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("groupname", "Pals")
				.putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(ALICE, BOB))));
		Intent created = shadowOf(app).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), created.getComponent().getClassName());
		assertTrue(created.getBooleanExtra("create_group", false));
		assertArrayEquals(new String[] { ALICE, BOB }, created.getStringArrayExtra("selectednumbers"));
	}

	@Test
	public void selectedConversationsOrAllAreDeleted() throws Exception {
		openIms();
		chats();
		View header = ims.findViewById(R.id.select_all_header);
		ims.findViewById(R.id.delete_ims_log).performClick();
		// Delete mode reveals the select-all header and the row checkboxes.
		assertEquals(View.VISIBLE, header.getVisibility());
		row(1).findViewById(R.id.item_select).performClick();
		// In selection mode a tap on the row ticks it too.
		row(2).findViewById(R.id.pcl_content).performClick();
		// Bob's row was ticked by its checkbox and Alice's by a row tap, so only the group
		// survives.
		ims.findViewById(R.id.take_action).performClick();
		waitFor(() -> rows() == 1);
		assertEquals("Team", text(row(0), R.id.pcl_name));
		assertEquals(View.GONE, header.getVisibility());
		// Deleting a conversation also removes its messages from the store, not just the row from
		// the list.
		assertEquals(0, store.getMessages(ALICE, null, 50).getCount());

		ims.findViewById(R.id.delete_ims_log).performClick();
		ims.findViewById(R.id.edit_option_select_all).performClick();
		ims.findViewById(R.id.take_action).performClick();
		// Select all then removes the remaining group.
		waitFor(() -> rows() == 0);
	}

	@Test
	public void historyComesFiftyRowsAPageAndMoreAtTheEnd() throws Exception {
		for (int i = 0; i < 51; i++) {
			// Each message uses a distinct number, 15550201000 to 15550201050, so there are 51
			// conversations, one row each.
			store.addMessage("1555020" + (1000 + i), "hello", 1, null, 200, true);
		}
		openIms();
		waitFor(() -> rows() == 50);
		// Building the 50th row, the last of the first page, loads the next page.
		row(49);
		waitFor(() -> rows() == 51);
	}

	@Test
	public void statusIsPublishedToWatchersAndTheirsShowsOnTheContactsPage() throws Exception {
		openIms();
		// Subscribing returns the current status: available, with an empty note.
		assertEquals(ME + " available \r\n", alice.ask("SUBSCRIBE", "presence", ME).body);
		ims.findViewById(R.id.middle_tab).performClick();
		// No picture URL from the server: no upload button.
		assertEquals(View.GONE, ims.findViewById(R.id.upload_image).getVisibility());

		// Alice subscribed above, so she is a watcher and receives a NOTIFY with the new status.
		ims.findViewById(R.id.ims_status_busy_chek).performClick();
		SipMessage notify = ChatTest.next(alice);
		assertEquals("NOTIFY", notify.method);
		assertEquals(ME + " busy \r\n", notify.body);
		assertEquals("Busy", text(ims.getWindow().getDecorView(), R.id.ims_status_current_state));

		ims.findViewById(R.id.ims_status_layout).performClick();
		// The status layout opens a dialog whose view is an EditText for the note; confirming
		// appends the note to the busy status.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("at lunch");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ME + " busy at lunch\r\n", ChatTest.next(alice).body);
		// A fetch now finds it.
		assertEquals(ME + " busy at lunch\r\n", bob.ask("SUBSCRIBE", "presence", ME).body);

		// The contacts page fetches Alice's presence; her PUBLISH then reaches this phone.
		ims.findViewById(R.id.right_tab).performClick();
		// The delete button belongs to the history page and is hidden here.
		assertEquals(View.GONE, ims.findViewById(R.id.delete_ims_log).getVisibility());
		ListView contacts = (ListView) ims.findViewById(android.R.id.list);
		// Alice is the only contact, so the list has one row.
		waitFor(() -> contacts.getAdapter().getCount() == 1);
		assertEquals(200, alice.ask("PUBLISH", ALICE, "away out").code);
		// The PUBLISH has to reach the phone and be saved before the row's text is checked.
		waitFor(() -> store.getPresenceStatus(ALICE) == 3);
		// The row shows the status and the note, separated by a colon.
		waitFor(() -> text(contacts.getAdapter().getView(0, null, contacts), android.R.id.text2).equals("away: out"));
	}

	@Test
	public void aPictureGoesToTheServerAndShows() throws Exception {
		openIms();
		// Wraps the harness server so it accepts uploads and remembers each account's picture.
		pictures = new PictureServer(server);
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("restart_sip_provider", ""));
		// The restart broadcast makes the provider register again and pick up a profile picture
		// base URL from the server.
		waitFor(() -> SIPProvider.registered && !SIPProvider.getConfig().profilePictureBaseUrl.isEmpty());
		ims.findViewById(R.id.middle_tab).performClick();
		ImageView owner = (ImageView) ims.findViewById(R.id.ownerImage);
		// Nothing uploaded yet: the phone owner's profile photo shows.
		assertEquals(5, ((BitmapDrawable) owner.getDrawable()).getBitmap().getHeight());
		// Kept so the upload can be detected by identity: a new drawable replaces it once the
		// picture is set.
		Drawable before = owner.getDrawable();
		File picture = File.createTempFile("own", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Picked from the gallery: the chooser's result (request 100) names the file.
		ims.findViewById(R.id.upload_image).performClick();
		IntentForResult chooser = shadowOf(ims).getNextStartedActivityForResult();
		// The gallery chooser uses request 100, masked the same way as the group picker's code.
		assertEquals(100, chooser.requestCode & 0xffff);
		shadowOf(ims).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> owner.getDrawable() != before);
		byte[] sent = Files.readAllBytes(picture.toPath());
		// The server holds exactly the bytes of the chosen file under the owner's account.
		assertArrayEquals(sent, pictures.pictures.get(ME));

		// Taken with a camera app, which fills the file it was handed and answers with no action.
		cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera intent is offered among the chooser's initial intents, with EXTRA_OUTPUT
		// naming the file the camera app should fill; the empty result makes the app read that
		// file and upload it.
		ims.findViewById(R.id.upload_image).performClick();
		Intent chooserIntent = shadowOf(ims).getNextStartedActivityForResult().intent;
		Intent capture = (Intent) chooserIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		File taken = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(taken)) {
			Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(ims).receiveResult(chooserIntent, Activity.RESULT_OK, new Intent());
		waitFor(() -> Arrays.equals(Files.readAllBytes(taken.toPath()), pictures.pictures.get(ME)));

		// The server refuses an account whose password it no longer knows.
		server.accounts.put(ME, new String[] { "changed", OP });
		ims.findViewById(R.id.upload_image).performClick();
		// Follows the same gallery flow as before, but the upload is refused, so the failure toast
		// appears.
		shadowOf(ims).receiveResult(shadowOf(ims).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> app.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
	}
}
