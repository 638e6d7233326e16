package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * The history: a row per conversation (number or group) with its newest message, newest first,
 * filtered by the search text, pageSize rows for each page loaded. Sets the fragment's cursor and
 * totalCount, and loads again when messages change.
 */
final class ImsHistoryLoader extends CursorLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver(); // needs a looper
	final IMSHistoryFragment fragment;

	ImsHistoryLoader(IMSHistoryFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = CallLogManager.getInstance(getContext()).getHistory(fragment.searchQuery,
				fragment.pageSize * fragment.loadCount);
		fragment.totalCount = c.getCount();
		fragment.cursor = c;
		c.setNotificationUri(getContext().getContentResolver(), CallLogManager.MESSAGES_URI);
		c.registerContentObserver(observer);
		return c;
	}
}
