package com.elvalio.itelmobiledialer.ims;

/** The action bar icon shows whether this phone is registered. */
final class StatusIconRunnable implements Runnable {
	final SendMessageActivity activity;
	final int drawableRes;

	StatusIconRunnable(SendMessageActivity activity, int drawableRes) {
		this.activity = activity;
		this.drawableRes = drawableRes;
	}

	@Override
	public final void run() {
		if (activity.getActionBar() != null) {
			activity.getActionBar().setIcon(drawableRes);
		}
	}
}
