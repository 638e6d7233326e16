package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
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
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.ims.ChatHelper;
import com.elvalio.itelmobiledialer.media.RtpAudio;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Owns the one SIPProvider. Screens talk to it only by local broadcasts: it reads
 * "com.elvalio.itelmobiledialer.dialerguiintent" and answers on the screens' own actions.
 *
 * Extras defined here (the first commit does not name them):
 * - "splash_intent": "status" (String) is one of "registered", "operator_code_refused" (the splash
 *   shows dialog 100), "account_unknown" (signup), "password_refused", "no_answer"; "code" (int)
 *   is the SIP status code behind it.
 * - "requesttype" (read): "signup" for the number in prefs TEMP_NUMBER, or "pinverification".
 * - "com.elvalio.itelmobiledialer.signupintent": "requesttype" is "sms_ack" (PIN SMS sent),
 *   "success" (the number is an account, the PIN its password) or "failed". No "pin_received":
 *   a PIN sent over the data link would not prove the number.
 * - "com.elvalio.itelmobiledialer.infointent" (service -> About, Rate, Invite friends): "rate"
 *   (String), the call rates the server gave for the account, in answer to the GUI key "getrate"
 *   (a "" marker); "smsstatus" (int), the SIP code the SMS gateway answered to one "sendsms"
 *   recipient.
 * - "com.elvalio.dialer.broadcastfromdialer": "call_state" (String) is "ringing" (the other side
 *   rings), "connected" or "ended"; "ended" comes with "reason" (String, e.g. "Bye", "Busy Here",
 *   "Declined", "Not Found").
 * - "com.elvalio.dialer.broadcastfromdialer": "duration" (long), the seconds since the call was
 *   answered, once a second while it lasts.
 * - CallFrameGUIActivity is started with "from_dialer" ("outgoing" or "incoming") and "number".
 * - "get_presence" (String[], to the service): the numbers whose presence the server should report;
 *   the answer is kept in the store's presence table and CallLogManager.PRESENCE_URI is notified.
 * - "com.elvalio.itelmobiledialer.messageintent": "number" (String) names the one-to-one chat that
 *   got a message; "groupid" (String) names the group that got a message or changed (name,
 *   members, permissions); "groupcreated" (String) is the id the server gave the group this phone
 *   asked for last.
 * - "dialerguiintent" key "leavegroup" (String): the group id this phone leaves.
 * - VideoCallFrameActivity is started, once an incoming call whose SDP offers video is answered on
 *   the call screen, with "codec_type" ("264", "2631998" or "263"), "number" and "from_dialer"
 *   ("incoming"). "ended" on "com.elvalio.dialer.broadcastfromdialer" closes it.
 * - "uploadComplete" (sent by ims.ProfilePictureHelper): "uploaded" (boolean), whether the server
 *   took the profile picture.
 * - The server's NOTIFY of a watched number's new presence replaces the presence rows as a fetch
 *   does; CallLogManager.PRESENCE_URI is notified.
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
		// Every launch has just stored the account: register with it, as "restart_sip_provider" does.
		stopSipProvider();
		startSipProvider();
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
		} else if (intent.hasExtra("requesttype")) {
			SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
			String type = intent.getStringExtra("requesttype");
			if (sipProvider != null) {
				sipProvider.signupRequest(prefs.getString("TEMP_NUMBER", ""),
						"pinverification".equals(type) ? "pin " + prefs.getString("TEMP_PIN", "") : type);
			}
		} else if (intent.hasExtra("sendsms")) {
			sendSms(intent.getStringArrayExtra("to1"), intent.getStringExtra("compose"));
		} else if (intent.hasExtra("getrate")) {
			if (sipProvider != null) {
				sipProvider.requestRate();
			}
		} else if (intent.hasExtra("startcall")) {
			String number = intent.getStringExtra("startcall");
			if (sipProvider != null && number != null && number.length() > 0 && sipProvider.call(number)) {
				showCallScreen("outgoing", number);
			}
		} else if (intent.hasExtra("from_call")) {
			onCallControl(intent.getStringExtra("from_call"));
		} else if (intent.hasExtra("send_dtmf")) {
			if (sipProvider != null) {
				sipProvider.sendDtmf(intent.getStringExtra("send_dtmf"));
			}
		} else if (intent.hasExtra("startsms")) {
			// The phone's own SMS composer, addressed to the number.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + intent.getStringExtra("startsms")))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (intent.hasExtra("startims")) {
			// By name: the chat screen comes with the IMS part.
			startActivity(new Intent().setClassName(this, "com.elvalio.itelmobiledialer.ims.SendMessageActivity")
					.putExtra("number", intent.getStringExtra("startims")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (intent.hasExtra("get_presence")) {
			if (sipProvider != null) {
				sipProvider.requestPresence(intent.getStringArrayExtra("get_presence"));
			}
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
		} else if (intent.hasExtra("changestatus")) {
			SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
			if (sipProvider != null) {
				sipProvider.publishPresence(prefs.getString("presence_status", "available"), prefs.getString("presence_note", ""));
			}
		}
	}

	// Calls: the call screen's controls, and what SIPProvider reports on its thread.
	final CallTimerRunnable callTimer = new CallTimerRunnable(this);
	final Handler handler = new Handler(Looper.getMainLooper());

	final void onCallControl(String action) {
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		if ("accept".equals(action) && sipProvider != null) {
			sipProvider.acceptCall();
		} else if ("reject".equals(action) && sipProvider != null) {
			sipProvider.endCall();
		} else if (action.endsWith("_mute")) {
			RtpAudio.mute = action.startsWith("start");
		} else if (action.endsWith("_sound")) {
			RtpAudio.soundOff = action.startsWith("stop");
		} else if (action.endsWith("_speaker")) {
			audio.setSpeakerphoneOn(action.startsWith("start"));
		} else if ("start_bluetooth".equals(action)) {
			audio.startBluetoothSco();
			audio.setBluetoothScoOn(true);
		} else if ("stop_bluetooth".equals(action)) {
			audio.setBluetoothScoOn(false);
			audio.stopBluetoothSco();
		}
	}

	final void showCallScreen(String from, String number) {
		Intent intent = new Intent(this, CallFrameGUIActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_dialer", from);
		intent.putExtra("number", number);
		startActivity(intent);
	}

	public final void onIncomingCall(String number) {
		showCallScreen("incoming", number);
	}

	public final void onCallState(String state) {
		if ("connected".equals(state)) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
			callTimer.start();
		}
		sendCallUpdate(new Intent().putExtra("call_state", state));
	}

	public final void onCallEnded(String number, int type, long date, long duration, String reason) {
		handler.removeCallbacks(callTimer);
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		audio.setSpeakerphoneOn(false);
		audio.setBluetoothScoOn(false);
		audio.setMode(AudioManager.MODE_NORMAL);
		CallLogManager.getInstance(this).addCall(number, type, date, duration);
		sendCallUpdate(new Intent().putExtra("call_state", "ended").putExtra("reason", reason));
	}

	final void sendCallUpdate(Intent intent) {
		intent.setAction("com.elvalio.dialer.broadcastfromdialer");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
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

	/** An answered video call: its screen opens over the call screen, which closes with the call. */
	public final void onVideoCall(String number, int codec) {
		Intent intent = new Intent(this, VideoCallFrameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_dialer", "incoming");
		intent.putExtra("codec_type", String.valueOf(codec));
		intent.putExtra("number", number);
		startActivity(intent);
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

	/** Called on the SIP thread with the answer of the signup service. */
	public final void onSignupAnswer(int code) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
		intent.putExtra("requesttype", code == 200 ? "success" : code == 202 ? "sms_ack" : "failed");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Each "to1" field may hold several numbers, split at commas or semicolons; one SMS each. */
	final void sendSms(String[] to, String text) {
		if (sipProvider == null || to == null) {
			return;
		}
		for (String field : to) {
			for (String number : field.split("[,;]")) {
				// Phone-book numbers come formatted: "555 0101", "(555) 0101", "555-0101".
				number = number.replaceAll("[\\s().-]", "");
				if (number.length() > 0) {
					sipProvider.sendSms(number, text);
				}
			}
		}
	}

	/** Called on the SIP thread with the server's answer to the rate request. */
	public final void onRate(int code, String rates) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.infointent");
		intent.putExtra("rate", code == 200 ? rates : getString(R.string.rates_unavailable));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Called on the SIP thread with the SMS gateway's answer for one recipient. */
	public final void onSmsSent(int code) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.infointent");
		intent.putExtra("smsstatus", code);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Called on the SIP thread with the server's presence rows: {number, state index, note}. */
	public final void onPresence(java.util.List<Object[]> rows) {
		CallLogManager.getInstance(this).setPresence(rows);
	}

	// ---- Chat: messages, files and groups go as MESSAGEs through the server.

	private CallLogManager store() {
		return CallLogManager.getInstance(this);
	}

	private String ownNumber() {
		return store().normalizeNumber(getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", ""));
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
