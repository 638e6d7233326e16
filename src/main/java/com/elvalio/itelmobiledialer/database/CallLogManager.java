package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own store, one per process. Calls: duration in seconds (text), type 0 outgoing,
 * 1 incoming, 2 missed, 3 call-through, date in ms. Later tables are added to TABLES.
 */
public class CallLogManager extends SQLiteOpenHelper {

	// Call cursors watch it, so open lists load again after a change.
	static final Uri CALLS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calls");
	// AUTOINCREMENT: a deleted row's id is never reused, so a stale selection matches nothing.
	private static final String[] TABLES = { "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " number TEXT, duration TEXT, type INTEGER, date INTEGER)" };

	private static CallLogManager instance;
	final Context context;

	CallLogManager(Context context) {
		super(context, "mobiledialer.db", null, 1);
		this.context = context;
	}

	public static synchronized CallLogManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new CallLogManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL(table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addCall(String number, int type, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("type", type);
		values.put("date", date);
		values.put("duration", "" + duration);
		getWritableDatabase().insert("calls", null, values);
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}

	/** The newest first, at most limit. */
	public Cursor getCallLogs(int limit) {
		return getCalls(null, null, limit);
	}

	public Cursor getMissedCallLogs(int limit) {
		return getCalls("type = ?", new String[] { "2" }, limit);
	}

	private Cursor getCalls(String where, String[] args, int limit) {
		Cursor c = getReadableDatabase().query("calls", null, where, args, null, null, "date DESC, _id DESC", "" + limit);
		c.setNotificationUri(context.getContentResolver(), CALLS_URI);
		return c;
	}

	/** Ids as "4,9,12"; "" deletes nothing. */
	public void deleteByIds(String csvIds) {
		String[] ids = csvIds.split(",");
		deleteCalls("_id IN (?" + ",?".repeat(ids.length - 1) + ")", ids);
	}

	public void deleteAllCallLogs() {
		deleteCalls(null, null);
	}

	public void deleteAllMissedCallLogs() {
		deleteCalls("type = ?", new String[] { "2" });
	}

	private void deleteCalls(String where, String[] args) {
		getWritableDatabase().delete("calls", where, args);
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}
}
