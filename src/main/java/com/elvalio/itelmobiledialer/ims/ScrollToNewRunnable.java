package com.elvalio.itelmobiledialer.ims;

/** An older page came in above: keep the row that was at the top in view. */
final class ScrollToNewRunnable implements Runnable {
	final SendMessageActivity activity;

	ScrollToNewRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.currentItem);
	}
}
