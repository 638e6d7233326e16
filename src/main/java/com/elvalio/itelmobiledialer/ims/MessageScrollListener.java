package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/** Reaching the top loads the next older page; flings pause the thumbnail loader. */
final class MessageScrollListener implements AbsListView.OnScrollListener {
	final SendMessageActivity activity;
	// Set by the user's own scrolling, so the first layout at the top loads nothing.
	boolean touched;

	MessageScrollListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
		if (scrollState != SCROLL_STATE_IDLE) {
			touched = SendMessageActivity.markInitialLoad(activity);
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A full page that reaches the top means older messages may remain.
		if (touched && firstVisibleItem == 0 && visibleItemCount > 0 && totalItemCount >= activity.currentPage * 50) {
			touched = false;
			activity.currentPage++;
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}
}
