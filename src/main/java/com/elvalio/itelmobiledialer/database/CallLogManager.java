package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one store. Only the calls table is here: every call the dialer places or receives.
 * Types: 0 outgoing, 1 incoming, 2 missed, 3 call-through; duration in seconds, date in ms.
 */
public class CallLogManager extends SQLiteOpenHelper {

	private static CallLogManager instance;
	private final Context context;

	private CallLogManager(Context context) {
		super(context, "mobiledialer.db", null, 1);
		this.context = context;
	}

	public static synchronized CallLogManager getInstance(Context context) {
		// A new application (a test's, say) gets its own helper.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CallLogManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration TEXT, type INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addCall(String number, int type, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", String.valueOf(duration));
		values.put("type", type);
		values.put("date", date);
		getWritableDatabase().insert("calls", null, values);
	}
}
