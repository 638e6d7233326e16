package com.elvalio.itelmobiledialer.ims;

/** The user's own name goes in the title: the name bar shows the other side. */
final class NameUpdateRunnable implements Runnable {
	final SendMessageActivity activity;
	final String name;

	NameUpdateRunnable(SendMessageActivity activity, String name) {
		this.activity = activity;
		this.name = name;
	}

	@Override
	public final void run() {
		if (name != null) {
			activity.setTitle(name);
		}
	}
}
