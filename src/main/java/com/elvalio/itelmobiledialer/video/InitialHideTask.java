package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/**
 * First slide-away, 5000 ms after start. Runs on the timer thread, so the animations are posted
 * to the UI thread.
 */
final class InitialHideTask extends TimerTask {
	final VideoCallFrameActivity activity;

	InitialHideTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.controlsLayout.startAnimation(activity.buttonsSlideDown);
				activity.durationLayout.startAnimation(activity.durationSlideUp);
			}
		});
	}
}
