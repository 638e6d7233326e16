package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/** Loads the newest pageNumber × 50 calls, and again when the store changes. */
final class CallLogCursorLoader extends CursorLoader {
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	final CallLogFragment fragment;

	CallLogCursorLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = CallLogManager.getInstance(getContext()).getCallLogs(fragment.pageNumber * 50);
		// Before delivery: onLoadFinished and startEditMode read them.
		fragment.itemCount = c.getCount();
		fragment.cursor = c;
		c.registerContentObserver(observer);
		return c;
	}
}
