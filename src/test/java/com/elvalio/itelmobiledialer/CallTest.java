/*
 * Robolectric tests that run the dialer's calls end to end against the operator server and a
 * SipPhone peer registered as OTHER, covering an outgoing call, an accepted incoming call, a
 * declined and a cancelled call, a refused number, the link-quality rating and a video call. Each
 * call test first calls start(), which launches the app, opens its main screen and then registers
 * the phone. Signalling is checked through phone.expect and phone.send. The screens the service
 * opens are taken from the shadow application with callScreen and built by hand. Progress is
 * driven by waitFor or by idling the paused main looper, and each test ends by asserting the
 * newest call-log row.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.media.LinkQualityStats;
import com.elvalio.itelmobiledialer.media.MediaSessionState;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.host.ContactsStandIn;
import com.elvalio.stubs.server.SipMessage;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.player.DefaultVideoPlayer;
import com.elvalio.itelmobiledialer.video.receiving.H264Receiver;
import com.elvalio.itelmobiledialer.video.receiving.VideoReceiver;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppHarness {

	/**
	 * The number of LAUNCH_ACCOUNT, which SplashScreen registers, so calls from the phone are made
	 * to it.
	 */
	static final String ME = "15550100000";
	static final String OTHER = "15550100001";

	SipPhone phone;

	/** Launches the app with a second registered user, the test's SIP phone. */
	ITelMobileDialerGUI start() throws Exception {
		// The third account exists on the server, but no phone ever registers it, so
		// numberNotRegisteredIsRefusedAndTheScreenCloses can dial a known number that nobody
		// answers.
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE", OTHER + " secret YOUR_OP_CODE", "15550100002 secret YOUR_OP_CODE");
		ITelMobileDialerGUI dialPad = mainScreen();
		// The phone registers only after the main screen is up, so the app is already registered
		// when the phone starts calling.
		phone = phone(OTHER, "secret", "YOUR_OP_CODE");
		return dialPad;
	}

	/** The call screen the service opened, built as the system would. */
	CallFrameGUIActivity callScreen(String from, String number) throws Exception {
		// The service starts the call screen in reaction to signalling, so this keeps driving the
		// looper until an activity start is queued; getNextStartedActivity then consumes it, and
		// each call screen can be taken only once.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CallFrameGUIActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(from, intent.getStringExtra("from_dialer"));
		assertEquals(number, intent.getStringExtra("number"));
		// Robolectric records the start but does not create the activity, so it is built from the
		// recorded intent with its extras.
		return Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup().get();
	}

	/** Clicks, then lets the local broadcast reach the service. */
	static void click(CallFrameGUIActivity screen, int id) {
		screen.findViewById(id).performClick();
		// The click only posts a local broadcast; idling the paused main looper delivers it to the
		// service before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The newest call-log row: number, type, duration. */
	String lastCall() {
		// The row with the highest _id is the newest; type reads 0 for an outgoing call, 1 for an
		// incoming call answered or declined, and 2 for a missed call, as the asserts below show.
		try (Cursor c = CallLogManager.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT number, type, duration FROM calls ORDER BY _id DESC LIMIT 1", null)) {
			// An empty log gives "none", so a missing row fails as a plain string mismatch rather
			// than a cursor error.
			return c.moveToFirst() ? c.getString(0) + " " + c.getInt(1) + " " + c.getString(2) : "none";
		}
	}

	@Test
	public void dialPadCallIsAnsweredTimedRatedAndEndedByTheOtherSide() throws Exception {
		// With a matching contact, the call screen shows the contact's name instead of the number.
		ContactsStandIn.register();
		ContactsStandIn.addContact("Ada", false, null, OTHER);
		ITelMobileDialerGUI dialPad = start();
		((EditText) dialPad.findViewById(R.id.input)).setText(OTHER);
		dialPad.findViewById(R.id.call).performClick();
		CallFrameGUIActivity screen = callScreen("outgoing", OTHER);
		assertEquals("Ada", text(screen, R.id.nametview));
		assertEquals("Calling...", text(screen, R.id.statustview));

		SipMessage invite = phone.expect("INVITE");
		// The offer must list payload type 0 on its RTP/AVP media line.
		assertTrue(invite.body.contains("RTP/AVP 0"));
		// The provisional 180 alone changes the status text; the 200 then makes the app send the
		// ACK awaited next.
		phone.reply(invite, 180, "Ringing");
		waitFor(() -> text(screen, R.id.statustview).equals("Ringing..."));
		phone.reply(invite, 200, "OK");
		phone.expect("ACK");
		waitFor(() -> "00:00".equals(text(screen, R.id.timertview)));
		// Waiting for the app's own RTP to reach the phone ensures media is flowing, and that the
		// phone knows where to send its packets.
		waitFor(() -> !phone.payloads.isEmpty());

		// 12 of 20 packets arrive: 8 missing over the reading is good (8 / 5 = 1 %).
		for (int seq = 1; seq <= 20; seq++) {
			// seq 1 to 4 and 13 to 20 are sent, which is 12 packets; the gap of 5 to 12 counts as
			// 8 missing.
			if (seq < 5 || seq > 12) {
				phone.sendRtp(seq);
			}
		}
		// All 12 packets must be counted before the clock moves; otherwise the reading could
		// happen with only some of them in.
		waitFor(() -> MediaSessionState.counter == 12);
		// Advancing the main looper's clock by ten seconds runs the call timer's ticks, so the
		// timer reads 00:10 and the rating is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:10", text(screen, R.id.timertview));
		assertEquals("Good", text(screen, R.id.link_quality));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.quality_bar).getVisibility());

		phone.send("BYE");
		phone.expect("200");
		// A BYE from the other side is answered with 200 and closes the screen without any click.
		waitFor(screen::isFinishing);
		assertEquals(CallState.READY, SIPProvider.callState);
		// Type 0 and duration 10 match the ten seconds the looper was advanced.
		assertEquals(OTHER + " 0 10", lastCall());
	}

	@Test
	public void acceptedCallCarriesDtmfAndMuteToTheCallerAndEndsHere() throws Exception {
		// The microphone hears a constant tone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Every sample read is 4000, so the app sends audio that is not silence until mute is
			// pressed.
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				java.util.Arrays.fill(data, offset, offset + size, (short) 4000);
				return size;
			}
		});
		start();
		phone.call(ME);
		CallFrameGUIActivity screen = callScreen("incoming", OTHER);
		assertEquals("Incoming call", text(screen, R.id.statustview));
		// No contacts are registered in this test, so the caller shows as Unknown.
		assertEquals("Unknown", text(screen, R.id.nametview));
		// The 180 goes out on its own while the screen rings, before the user accepts.
		phone.expect("180");
		click(screen, R.id.accept_button);
		phone.expect("200");
		phone.send("ACK");
		waitFor(() -> "00:00".equals(text(screen, R.id.timertview)));
		// Waiting for a payload whose first byte is not 0xFF proves that the tone, and not muted
		// audio, is being sent.
		waitFor(() -> phone.payloads.stream().anyMatch(p -> p[0] != (byte) 0xFF));

		View pad = screen.findViewById(R.id.dialpad_content);
		// The DTMF pad stays hidden until the handle is clicked.
		assertEquals(View.GONE, pad.getVisibility());
		click(screen, R.id.handle);
		assertEquals(View.VISIBLE, pad.getVisibility());
		click(screen, R.id.cp_five);
		// The digit goes out as a SIP INFO with a dtmf-relay body, and is also echoed into the
		// screen's number field.
		SipMessage info = phone.expect("INFO");
		assertEquals("application/dtmf-relay", info.header("content-type"));
		assertTrue(info.body.startsWith("Signal=5"));
		assertEquals("5", text(screen, R.id.enternumber));

		click(screen, R.id.mute_button);
		// The pause lets packets sent before mute arrive, so that clearing the list leaves only
		// packets sent while muted.
		Thread.sleep(100);
		phone.payloads.clear();
		waitFor(() -> phone.payloads.size() >= 5);
		// Each muted packet has 0xFF both at index 0 and at index 159.
		assertTrue(phone.payloads.stream().allMatch(p -> p[0] == (byte) 0xFF && p[159] == (byte) 0xFF));

		click(screen, R.id.endcall_button);
		phone.expect("BYE");
		waitFor(screen::isFinishing);
		// The call is logged as incoming with duration 0, because the looper clock never advanced
		// during it.
		assertEquals(OTHER + " 1 0", lastCall());
	}

	@Test
	public void declinedCallIsIncomingAndACancelledOneIsMissed() throws Exception {
		start();
		phone.call(ME);
		CallFrameGUIActivity screen = callScreen("incoming", OTHER);
		click(screen, R.id.decline_button);
		// Declining answers the INVITE with 603; the call is still logged as incoming (type 1).
		phone.expect("603");
		waitFor(screen::isFinishing);
		assertEquals(OTHER + " 1 0", lastCall());

		phone.call(ME);
		CallFrameGUIActivity second = callScreen("incoming", OTHER);
		phone.expect("180");
		phone.send("CANCEL");
		// A CANCEL while ringing is answered with 487, and the row becomes type 2, a missed call.
		phone.expect("487");
		waitFor(second::isFinishing);
		assertEquals(OTHER + " 2 0", lastCall());
	}

	@Test
	public void numberNotRegisteredIsRefusedAndTheScreenCloses() throws Exception {
		start();
		// The same broadcast that the dial pad uses to ask the service for a call, here aimed at
		// the number that no phone has registered.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "15550100002");
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		CallFrameGUIActivity screen = callScreen("outgoing", "15550100002");
		waitFor(screen::isFinishing);
		// The refused call is still logged as outgoing, with duration 0.
		assertEquals("15550100002 0 0", lastCall());
	}

	@Test
	public void linkQualityIsRatedFromTheMissingShareOfEachReading() throws Exception {
		// The screen is built with no intent, because only its reaction to the duration broadcast
		// is under test.
		CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class).setup().get();
		// Missing packets per reading: none received is an error, missing / 5 up to 20 good, to 40 medium.
		int[] missing = {-1, 104, 105, 205};
		String[] shown = {"Network error", "Good", "Medium", "Poor"};
		for (int i = 0; i < missing.length; i++) {
			// Each case starts a new stream; two packets with sequence 1 and 2 + missing leave
			// exactly missing numbers between them, and -1 skips both packets.
			LinkQualityStats.newStream();
			if (missing[i] >= 0) {
				LinkQualityStats.onPacket(1);
				LinkQualityStats.onPacket(2 + missing[i]);
			}
			// The duration broadcast makes the screen take its reading; 104 / 5 truncates to 20,
			// still Good, 105 gives 21 and Medium, and 205 gives 41, which is past 40 and Poor.
			LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("duration", 10L));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown[i], text(screen, R.id.link_quality));
		}
	}

	/**
	 * The host's camera (back only) and codecs: the encoder gives one H.264 IDR slice larger than a
	 * packet per frame, the decoder keeps what it is given. The other user plays the app's video
	 * with the app's own receiver, on the port its offer names.
	 */
	@Test
	public void answeredVideoCallSendsTheCameraBothWaysAndEndsFromTheOtherSide() throws Exception {
		byte[] nal = new byte[3000];
		nal[0] = 0x65;
		// The input buffer fits one 320 by 240 NV12 frame; each output is a start code plus the
		// 3000-byte NAL, which is too large for one RTP packet, so it has to travel as FU-A
		// fragments.
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 4096,
				(in, out) -> out.put(new byte[] {0, 0, 0, 1}).put(nal)));
		LinkedBlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();
		// The decoder only records how many bytes each input held, so the size can be checked
		// after depacketising.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> decoded.add(new byte[in.remaining()])));
		// Only one camera is listed, which keeps the switch button hidden.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		start();
		try (DatagramSocket probe = new DatagramSocket()) {
			// The probe socket is closed when the try ends, leaving a free port; VideoReceiver
			// binds SIPProvider.localVideoPort in its constructor, and phone.video makes the
			// phone's offer name the same port.
			SIPProvider.localVideoPort = phone.video = probe.getLocalPort();
		}
		LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
		// decodeFrame is overridden to queue each reassembled frame instead of decoding it.
		VideoReceiver receiver = new H264Receiver(new DefaultVideoPlayer(264, null) {
			@Override
			public void decodeFrame(byte[] frame, long timestamp) {
				received.add(frame);
			}
		});
		// The receiver is started before the call, so no packet reaches a port that is not yet
		// bound.
		receiver.start();
		phone.call(ME);
		click(callScreen("incoming", OTHER), R.id.accept_button);
		SipMessage ok = phone.expect("200");
		// The answer offers H.264 as dynamic payload 96 with a 90 kHz clock.
		assertTrue(ok.body.contains("a=rtpmap:96 H264/90000"));
		phone.send("ACK");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// After the ACK the service opens the video screen and passes the codec as the string
		// "264".
		assertEquals("264", intent.getStringExtra("codec_type"));
		VideoCallFrameActivity screen = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup().get();
		assertEquals(OTHER, text(screen, R.id.nametview));
		for (SurfaceView view : new SurfaceView[] {screen.findViewById(R.id.videoPlayer), VideoCallFrameActivity.cameraPreview}) {
			for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				// Robolectric never creates surfaces on its own; calling surfaceCreated on each
				// callback of the player view and the camera preview is what starts playback and
				// the camera.
				c.surfaceCreated(view.getHolder());
			}
		}
		assertEquals(View.GONE, screen.findViewById(R.id.cameraSwitchButton).getVisibility());
		// The DTMF handle shows whether the pad is open.
		ImageView handle = screen.findViewById(R.id.handle);
		// Before the click the handle shows the keypad drawable; afterwards it shows the close
		// drawable.
		assertEquals(R.drawable.lbl_keypad, shadowOf(handle.getDrawable()).getCreatedFromResId());
		handle.performClick();
		assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(handle.getDrawable()).getCreatedFromResId());

		Field camera = CameraManager.class.getDeclaredField("camera");
		// The camera is held in a private static field of CameraManager, read here by reflection
		// so its preview callback can be fired.
		camera.setAccessible(true);
		shadowOf((Camera) camera.get(null)).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		byte[] frame = received.poll(3, TimeUnit.SECONDS);
		// The FU-A fragments were joined back into one start code followed by the whole NAL, with
		// the header byte 0x65 rebuilt at index 4.
		assertEquals(4 + nal.length, frame.length);
		assertEquals(0x65, frame[4]);
		// On hold neither video nor audio goes out; Hold again sends both again.
		screen.findViewById(R.id.hold_button).performClick();
		// The pause lets in-flight audio arrive before the list is cleared, as in the mute test.
		Thread.sleep(100);
		phone.payloads.clear();
		shadowOf((Camera) camera.get(null)).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		// During hold no frame reaches the receiver within 300 ms, and no audio arrives either.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
		assertTrue(phone.payloads.isEmpty());
		screen.findViewById(R.id.hold_button).performClick();
		shadowOf((Camera) camera.get(null)).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertNotNull(received.poll(3, TimeUnit.SECONDS));
		// Pressing Hold a second time brings back both the video frames and the RTP audio.
		waitFor(() -> !phone.payloads.isEmpty());
		// The other side's video: one single-NAL packet to the port the answer names.
		byte[] packet = {(byte) 0x80, (byte) 0xE0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0x65, 1, 2};
		// The app's video port is taken from the m=video line of its 200 answer.
		int port = Integer.parseInt(ok.body.replaceAll("(?s).*m=video (\\d+).*", "$1"));
		// The bytes are an RTP header with version 2, the marker bit with payload type 96,
		// sequence 1, timestamp 1 and SSRC 1, followed by a three-byte single NAL unit of type 5.
		phone.rtp.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
		// The decoder input is the 4-byte start code plus the 3 NAL bytes.
		assertEquals(7, decoded.poll(3, TimeUnit.SECONDS).length);

		phone.send("BYE");
		phone.expect("200");
		waitFor(screen::isFinishing);
		// Stopping the test's receiver closes its socket, which frees the port.
		receiver.stopReceiving();
	}

	@After
	public void hangUp() {
		// Clearing the tone source keeps it from feeding the microphone in the next test.
		ShadowAudioRecord.clearSource();
	}
}
