package com.elvalio.itelmobiledialer.ims;

/** After the user's own send: the newest message, at the end. */
final class ScrollToEndRunnable implements Runnable {
	final SendMessageActivity activity;

	ScrollToEndRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.chatAdapter.getCount() - 1);
	}
}
