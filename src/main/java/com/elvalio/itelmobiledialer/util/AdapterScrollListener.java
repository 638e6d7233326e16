package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Remembers the list's scroll state, so adapters can skip photo loading while it flings. When a
 * fling settles the rows are bound again, so the skipped photos load.
 */
public final class AdapterScrollListener implements AbsListView.OnScrollListener {

	final BaseAdapter adapter;
	private int scrollState = SCROLL_STATE_IDLE;

	public AdapterScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public final int getScrollState() {
		return scrollState;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		boolean wasFlinging = scrollState == SCROLL_STATE_FLING;
		scrollState = state;
		if (wasFlinging && state != SCROLL_STATE_FLING) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
