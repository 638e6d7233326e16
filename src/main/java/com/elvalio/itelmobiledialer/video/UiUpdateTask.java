package com.elvalio.itelmobiledialer.video;

/**
 * Posted after the user hangs up: lets the Wi-Fi lock go and closes the screen.
 */
final class UiUpdateTask implements Runnable {
	final VideoCallFrameActivity activity;

	UiUpdateTask(VideoCallFrameActivity activity, byte marker) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.releaseWifiLock();
		activity.finish();
	}
}
