package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/** Loads the newest pageNumber × 50 missed calls, and loads again when the store changes. */
final class MissedCallLogCursorLoader extends CursorLoader {
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	final MissedCallLogFragment fragment;

	MissedCallLogCursorLoader(MissedCallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = CallLogManager.getInstance(getContext()).getMissedCallLogs(fragment.pageNumber * 50);
		// Before delivery: onLoadFinished and startEditMode read them.
		fragment.itemCount = c.getCount();
		fragment.cursor = c;
		c.registerContentObserver(observer);
		return c;
	}
}
