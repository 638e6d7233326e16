package com.elvalio.itelmobiledialer.ims;

/** Asks the server for the new group; the chat waits for its id (MessageBroadcastReceiver). */
final class DelayedOptionsRunnable implements Runnable {
	final SendMessageActivity activity;

	DelayedOptionsRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		SendMessageActivity.createGroup(activity, activity.selectedNumbers, activity.groupName);
	}
}
