package com.elvalio.itelmobiledialer.ims;

/** No older rows came: back to the newest. */
final class ScrollToBottomRunnable implements Runnable {
	final SendMessageActivity activity;

	ScrollToBottomRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.chatAdapter.getCount() - 1);
	}
}
