package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The app's one store: every call the dialer places or receives (types 0 outgoing, 1 incoming,
 * 2 missed, 3 call-through; duration in seconds, date in ms), and the state and note the server
 * last reported for each number (presencestate is an index into PresenceEntry.STATES).
 */
public class CallLogManager extends SQLiteOpenHelper {

	/** Notified when the presence rows change; readers' cursors watch it. */
	public static final Uri PRESENCE_URI = Uri.parse("content://com.elvalio.itelmobiledialer/presence");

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
		db.execSQL("CREATE TABLE presence (number TEXT PRIMARY KEY, presencestate INTEGER, presencenote TEXT)");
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

	/** Replaces every row with the server's latest answer: {number, state index, note} each. */
	public void setPresence(List<Object[]> rows) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("presence", null, null);
			for (Object[] row : rows)
				db.execSQL("INSERT INTO presence VALUES (?, ?, ?)", row);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		context.getContentResolver().notifyChange(PRESENCE_URI, null);
	}

	/** number, presencestate, presencenote */
	public Cursor getPresence() {
		return getReadableDatabase().query("presence", null, null, null, null, null, null);
	}
}
