package com.elvalio.itelmobiledialer.util;

/**
 * Records whether a screen of the app is in front. The callers use several names for the same two
 * events.
 */
public final class AppStateUtil {

	public static volatile boolean inFront;

	private AppStateUtil() {
	}

	public static void onResume() {
		inFront = true;
	}

	public static void activityResumed() {
		onResume();
	}

	public static void onUserLeaveHint() {
		inFront = false;
	}

	public static void activityLeft() {
		onUserLeaveHint();
	}

	public static void userLeaving() {
		onUserLeaveHint();
	}

	public static void activityPaused() {
		onUserLeaveHint();
	}
}
