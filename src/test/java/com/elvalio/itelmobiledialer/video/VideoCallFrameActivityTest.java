package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.customview.CameraManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/** The video call screen as the service opens it (codec_type and number), without the media. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {
	VideoCallFrameActivity activity;
	long created;

	@Before
	public void open() {
		SIPProvider.callState = null; // in a call
		Intent intent = new Intent().putExtra("codec_type", "264").putExtra("number", "5551234");
		created = System.currentTimeMillis();
		ActivityController<VideoCallFrameActivity> controller = Robolectric.buildActivity(
				VideoCallFrameActivity.class, intent).create();
		activity = controller.get();
		// the hide timer's post waits in the paused main looper until the test idles it
		assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
		controller.start().postCreate(null).resume().visible();
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void tap() {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void controlsSlideAwayAfterFiveSecondsAndComeBackOnATap() throws Exception {
		while (activity.controlsLayout.getVisibility() == View.VISIBLE
				&& System.currentTimeMillis() - created < 30000) {
			idle(20);
			Thread.sleep(20);
		}
		assertEquals(View.INVISIBLE, activity.controlsLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.durationLayout.getVisibility());
		assertTrue(System.currentTimeMillis() - created >= 5000);

		tap();
		assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, activity.durationLayout.getVisibility());
		// the duration counts on
		String before = activity.timerView.getText().toString();
		idle(3000);
		assertEquals(seconds(before) + 3, seconds(activity.timerView.getText().toString()));
	}

	static int seconds(String mmss) {
		return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
	}

	/** Loopback: the call's own video comes back to it, from the camera through RTP to the decoder. */
	@Test
	public void cameraFramesAreEncodedSentReceivedAndDecoded() throws Exception {
		byte[] nal = new byte[3000]; // the stand-in encoder's picture: one IDR slice, larger than a packet
		nal[0] = 0x65;
		for (int i = 1; i < nal.length; i++)
			nal[i] = (byte) i;
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 4096,
				(in, out) -> out.put(new byte[] { 0, 0, 0, 1 }).put(nal)));
		LinkedBlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			byte[] b = new byte[in.remaining()];
			in.get(b);
			decoded.add(b);
		}));
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		SIPProvider.localVideoPort = SIPProvider.remoteVideoPort = probe.getLocalPort();
		probe.close();
		SIPProvider.remoteVideoHost = "127.0.0.1";
		SIPProvider.datagramSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		SurfaceHolder remote = activity.videoSurface.getHolder(), local = VideoCallFrameActivity.cameraPreview.getHolder();
		for (SurfaceHolder.Callback c : shadowOf(activity.videoSurface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(remote);
		for (SurfaceHolder.Callback c : shadowOf(VideoCallFrameActivity.cameraPreview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(local);
		assertTrue(CameraManager.isCameraOpen());

		activity.cameraManager.onPreviewFrame(new byte[320 * 240 * 3 / 2], null);
		byte[] frame = decoded.poll(3, TimeUnit.SECONDS);
		byte[] expected = new byte[4 + nal.length];
		expected[3] = 1;
		System.arraycopy(nal, 0, expected, 4, nal.length);
		assertArrayEquals(expected, java.util.Arrays.copyOf(frame, expected.length));

		for (SurfaceHolder.Callback c : shadowOf(VideoCallFrameActivity.cameraPreview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceDestroyed(local);
		for (SurfaceHolder.Callback c : shadowOf(activity.videoSurface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceDestroyed(remote);
		assertFalse(CameraManager.isCameraOpen());
		SIPProvider.datagramSocket.close();
	}

	@Test
	public void killBroadcastClosesTheScreenWithItsReason() {
		VideoCallFrameActivity.sendKillBroadcast(activity, "Camera failed");
		idle(10);
		assertTrue(activity.isFinishing());
		assertEquals("Camera failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialerUpdateClosesTheScreenOnlyOnceTheCallIsOver() {
		Intent update = new Intent("com.elvalio.dialer.broadcastfromdialer");
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
		idle(10);
		assertFalse(activity.isFinishing());
		SIPProvider.callState = com.elvalio.itelmobiledialer.util.CallState.READY;
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
		idle(10);
		assertTrue(activity.isFinishing());
	}
}
