package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/**
 * Slide-away 5000 ms after a tap, the same as InitialHideTask. A tap within the last 5000 ms
 * (another timer is then pending) leaves the controls up.
 */
final class HideControlsTask extends TimerTask {
	final VideoCallFrameActivity activity;

	HideControlsTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (System.currentTimeMillis() - activity.lastTapTime < 4900) {
			return;
		}
		new InitialHideTask(activity).run();
	}
}
