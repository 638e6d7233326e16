package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/** Call log rows in ContactViewHolders; ContactNameTask and ContactImageTask fill them from these caches. */
abstract class CallLogAdapterBase extends CursorAdapter {

	final Fragment fragment;
	HashMap nameCache = new HashMap();
	HashMap imageCache = new HashMap();

	CallLogAdapterBase(Fragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	/** The row's day (today, yesterday or its date), or null when the row above has the same day. */
	final String dayHeader(Cursor c) {
		DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
		int column = c.getColumnIndex("date");
		int position = c.getPosition();
		String date = dateFormat.format(c.getLong(column));
		boolean sameDay = c.moveToPosition(position - 1) && date.equals(dateFormat.format(c.getLong(column)));
		c.moveToPosition(position);
		if (sameDay) {
			return null;
		} else if (date.equals(dateFormat.format(System.currentTimeMillis()))) {
			return fragment.getString(R.string.today);
		} else if (date.equals(dateFormat.format(System.currentTimeMillis() - 86400000))) {
			return fragment.getString(R.string.yesterday);
		}
		return date;
	}
}
