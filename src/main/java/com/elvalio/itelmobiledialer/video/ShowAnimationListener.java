/*
 * The hide countdown restarts only when the show animation ends, through restartHideTimer with the
 * activity's own hideTimer and hideTask, so the wait counts from the moment the controls are fully
 * back.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

/**
 * Once the controls are back, they slide away again 5000 ms later.
 */
final class ShowAnimationListener implements Animation.AnimationListener {
	final VideoCallFrameActivity activity;

	ShowAnimationListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.restartHideTimer(activity.hideTimer, activity.hideTask);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
