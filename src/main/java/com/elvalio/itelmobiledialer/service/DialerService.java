package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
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
 * - VideoCallFrameActivity is started, once an incoming call whose SDP offers video is answered on
 *   the call screen, with "codec_type" ("264", "2631998" or "263"), "number" and "from_dialer"
 *   ("incoming"). "ended" on "com.elvalio.dialer.broadcastfromdialer" closes it.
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
		} else if (intent.hasExtra("requesttype")) {
			SharedPreferences prefs = getSharedPreferences("MobileDialer", 0);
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
}
