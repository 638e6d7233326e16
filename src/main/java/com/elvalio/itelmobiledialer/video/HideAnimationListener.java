package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

/**
 * After the slide-away the controls and the duration bar stay hidden; toggleControls looks for
 * INVISIBLE.
 */
final class HideAnimationListener implements Animation.AnimationListener {
	final VideoCallFrameActivity activity;

	HideAnimationListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.controlsLayout.setVisibility(View.INVISIBLE);
		activity.durationLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
