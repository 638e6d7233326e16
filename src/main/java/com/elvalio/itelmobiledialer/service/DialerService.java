package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Base64;
import android.support.v4.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.ims.ChatHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Owns the one SIPProvider. Screens talk to it only by local broadcasts: it reads
 * "com.elvalio.itelmobiledialer.dialerguiintent" and answers on the screens' own actions.
 *
 * Extras defined here (the first commit does not name them):
 * - "splash_intent": "status" (String) is one of "registered", "operator_code_refused" (the splash
 *   shows dialog 100), "account_unknown" (signup), "password_refused", "no_answer"; "code" (int)
 *   is the SIP status code behind it.
 * - "com.elvalio.itelmobiledialer.messageintent": "number" (String) names the one-to-one chat that
 *   got a message; "groupid" (String) names the group that got a message or changed (name,
 *   members, permissions); "groupcreated" (String) is the id the server gave the group this phone
 *   asked for last.
 * - "dialerguiintent" key "leavegroup" (String): the group id this phone leaves.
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
		} else if (intent.hasExtra("outgoingmessage")) {
			String[] v = intent.getStringArrayExtra("outgoingmessage");
			sendChat(v[0], null, v[1]);
		} else if (intent.hasExtra("outgoinggroupmessage")) {
			String[] v = intent.getStringArrayExtra("outgoinggroupmessage");
			sendChat(null, v[0], v[1]);
		} else if (intent.hasExtra("outgoingfile")) {
			String[] v = intent.getStringArrayExtra("outgoingfile");
			sendChatFile(v[0], v[1]);
		} else if (intent.hasExtra("creategroup")) {
			String[] v = intent.getStringArrayExtra("creategroup");
			sendGroupAction("create", "new", v[1] + "\n" + v[0]);
		} else if (intent.hasExtra("addgroupmember")) {
			String[] v = intent.getStringArrayExtra("addgroupmember");
			sendGroupAction("add", v[0], v[1]);
		} else if (intent.hasExtra("removegroupmember")) {
			String[] v = intent.getStringArrayExtra("removegroupmember");
			sendGroupAction("remove", v[0], v[1]);
		} else if (intent.hasExtra("changegroupname")) {
			String[] v = intent.getStringArrayExtra("changegroupname");
			sendGroupAction("rename", v[0], v[1]);
		} else if (intent.hasExtra("leavegroup")) {
			sendGroupAction("remove", intent.getStringExtra("leavegroup"), ownNumber());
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

	// ---- Chat: messages, files and groups go as MESSAGEs through the server.

	private CallLogManager store() {
		return CallLogManager.getInstance(this);
	}

	private String ownNumber() {
		return store().normalizeNumber(getSharedPreferences("MobileDialer", 0).getString("username", ""));
	}

	/** Stored as under way first; the answer sets its delivery status. */
	final void sendChat(String number, String groupId, String text) {
		long id = store().addMessage(groupId == null ? number : ownNumber(), text, 0, groupId, 1000, true);
		sendToServer(groupId == null ? number : groupId, groupId == null ? "" : "X-Group-Id: " + groupId + "\r\n", text, id);
	}

	/** A file goes whole, base64, in one MESSAGE (one datagram), so only files up to 40 KB go. */
	final void sendChatFile(String number, String path) {
		File file = new File(path);
		long id = store().addMessage(number, ChatHelper.FILE_PREFIX + path, 0, null, 1000, true);
		try {
			if (file.length() > 40000) {
				throw new IOException("too large for one MESSAGE: " + path);
			}
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			sendToServer(number, "X-File-Name: " + file.getName() + "\r\n", Base64.encodeToString(data, Base64.NO_WRAP), id);
		} catch (IOException e) {
			onMessageAnswer(id, 404, null);
		}
	}

	/** create (body "name\nmembers"), add and remove (body "a;b"), rename (body the name). */
	final void sendGroupAction(String action, String groupId, String body) {
		sendToServer(groupId, "X-Group-Action: " + action + "\r\nX-Group-Id: " + groupId + "\r\n", body, 0);
	}

	private void sendToServer(String to, String headers, String body, long ref) {
		SIPProvider sip = sipProvider;
		try {
			if (sip == null || !SIPProvider.registered) {
				throw new IOException("not registered");
			}
			sip.sendMessage(to, headers, body, ref);
		} catch (Exception e) {
			onMessageAnswer(ref, 503, null);
		}
	}

	/** The final answer to a MESSAGE: a message's delivery status, or the id of a new group. */
	public final void onMessageAnswer(long ref, int code, Map<String, String> headers) {
		if (ref > 0) {
			store().setDeliveryStatus(ref, code == 200 ? 200 : 404);
		} else if (code == 200 && headers != null && "create".equals(headers.get("x-group-action"))) {
			tellChat("groupcreated", headers.get("x-group-id"));
		}
	}

	/** A MESSAGE from the server: a group's new state, or a text or file, stored unread. */
	public final void onMessageReceived(String from, Map<String, String> headers, String body) {
		String groupId = headers.get("x-group-id");
		if ("info".equals(headers.get("x-group-action"))) {
			String own = ownNumber();
			// Only the owner adds and removes; members write and rename.
			store().saveGroup(groupId, headers.get("x-group-name"), body, own.equals(headers.get("x-group-owner")) ? 1 : 0,
					Arrays.asList(body.split(";")).contains(own) ? 1 : 0);
			tellChat("groupid", groupId);
			return;
		}
		String content = body;
		int status = 200;
		if (headers.containsKey("x-file-name")) {
			File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
			File file = new File(dir, new File(headers.get("x-file-name")).getName());
			content = ChatHelper.FILE_PREFIX + file.getPath();
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(Base64.decode(body, Base64.DEFAULT));
				out.close();
			} catch (Exception e) {
				status = 404;
			}
		}
		store().addMessage(from, content, 1, groupId, status, false);
		tellChat(groupId == null ? "number" : "groupid", groupId == null ? from : groupId);
	}

	private void tellChat(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
