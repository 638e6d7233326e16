/*
 * Drives VideoCallFrameActivity under Robolectric with the extras the service passes, with the
 * static SIPProvider.callState set to CONNECTED before creation and put back to READY after each
 * test. The first test waits in real time for the controls to hide, taps them back, checks that
 * the duration ticks, and checks that repeated taps leave no extra Timer threads. The second sends
 * dialer broadcasts through LocalBroadcastManager to set the duration and then end the call.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The video call screen as the service opens it (codec_type and number), without the media. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {
	VideoCallFrameActivity activity;
	long created;

	@Before
	public void open() {
		// A fresh manager is then built for this test's application, so receivers registered in
		// earlier tests do not get this test's broadcasts.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null); // this test's app's own, as in AppHarness
		SIPProvider.callState = CallState.CONNECTED;
		Intent intent = new Intent().putExtra("codec_type", "264").putExtra("number", "5551234");
		// Taken before create so that the elapsed time covers the whole hide countdown.
		created = System.currentTimeMillis();
		ActivityController<VideoCallFrameActivity> controller = Robolectric.buildActivity(
				VideoCallFrameActivity.class, intent).create();
		activity = controller.get();
		// the hide timer's post waits in the paused main looper until the test idles it
		assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
		controller.start().postCreate(null).resume().visible();
	}

	@After
	public void ready() {
		SIPProvider.callState = CallState.READY;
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
		// The countdown needs wall-clock time as well as looper time, so each round sleeps 20 ms
		// and idles the paused looper to run what was posted; 30 s caps the wait if the controls
		// never hide.
		while (activity.controlsLayout.getVisibility() == View.VISIBLE
				&& System.currentTimeMillis() - created < 30000) {
			idle(20);
			Thread.sleep(20);
		}
		assertEquals(View.INVISIBLE, activity.controlsLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.durationLayout.getVisibility());
		// At least 5000 ms elapsed shows the controls did not hide early.
		assertTrue(System.currentTimeMillis() - created >= 5000);

		tap();
		assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
		// The duration row comes back after the controls, so the looper is idled 500 ms before
		// checking it.
		idle(500);
		assertEquals(View.VISIBLE, activity.durationLayout.getVisibility());
		// the duration counts on
		String before = activity.timerView.getText().toString();
		idle(3000);
		// Idling advances the looper clock by 3000 ms, which is three one-second ticks, so "00:07"
		// would become "00:10".
		assertEquals(seconds(before) + 3, seconds(activity.timerView.getText().toString()));

		// Taps while they show put the one hide countdown back, with no timer left behind each time.
		long timers = timerThreads();
		for (int i = 0; i < 5; i++) {
			tap();
			idle(400);
		}
		// a cancelled timer's thread ends at once
		Thread.sleep(500);
		// The count taken before the taps already includes the running countdown's thread, so each
		// tap must replace it rather than add one.
		assertTrue(timerThreads() <= timers);
	}

	static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static int seconds(String mmss) {
		// Reads "mm:ss", skipping the colon at index 2; "01:15" gives 1 * 60 + 15 = 75.
		return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
	}

	@Test
	public void dialerUpdatesShowTheDurationAndAnEndReasonOtherThanByeIsShownAsTheScreenCloses() {
		// A duration of 75 seconds should show as "01:15".
		Intent update = new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("duration", 75L);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
		idle(10);
		assertEquals("01:15", activity.timerView.getText().toString());
		assertFalse(activity.isFinishing());
		// The same intent is sent again, now marked ended with a reason other than Bye, so the
		// screen both closes and shows the reason as a toast.
		update.putExtra("call_state", "ended").putExtra("reason", "Request Timeout");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
		idle(10);
		assertTrue(activity.isFinishing());
		assertEquals("Request Timeout", ShadowToast.getTextOfLatestToast());
	}
}
