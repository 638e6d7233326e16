package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's one store: every call the dialer places or receives (types 0 outgoing, 1 incoming,
 * 2 missed, 3 call-through; duration in seconds, date in ms); messages (messagetype 0 out, 1 and 2
 * in; deliverystatus 200 done, 404 failed, 1000 under way; a file row holds "[file]:" and the path;
 * read is 0 until the chat shows it); groups as the server last told them; and the state and note
 * the server last reported for each number (presencestate is an index into PresenceEntry.STATES).
 * Writes to messages are announced on MESSAGES_URI, which the open chat's loader watches.
 */
public class CallLogManager extends SQLiteOpenHelper {

	/** Notified when the presence rows change; readers' cursors watch it. */
	public static final Uri PRESENCE_URI = Uri.parse("content://com.elvalio.itelmobiledialer/presence");
	public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer/messages");
	// Call cursors watch it, so open lists load again after a change.
	static final Uri CALLS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calls");

	private static CallLogManager instance;
	private final Context context;

	private CallLogManager(Context context) {
		super(context, "mobiledialer.db", null, 1);
		this.context = context;
	}

	public static synchronized CallLogManager getInstance(Context context) {
		// A new application (a test's, say) gets its own helper.
		if (instance == null || instance.context != context.getApplicationContext()) {
			if (instance != null) {
				instance.close();
			}
			instance = new CallLogManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT: a deleted row's id is never reused, so a stale selection matches nothing.
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration TEXT, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT,"
				+ " messagetype INTEGER, date INTEGER, groupid TEXT, deliverystatus INTEGER, read INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, name TEXT, members TEXT, addmember INTEGER, editgroup INTEGER)");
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
		context.getContentResolver().notifyChange(CALLS_URI, null);
	}
	/** The newest first, at most limit. */
	public Cursor getCallLogs(int limit) {
		return getCalls("", new String[] { String.valueOf(limit) });
	}

	public Cursor getMissedCallLogs(int limit) {
		return getCalls(" WHERE type = ?", new String[] { "2", String.valueOf(limit) });
	}

	/** args end with the limit. */
	private Cursor getCalls(String where, String[] args) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM calls" + where + " ORDER BY date DESC, _id DESC LIMIT ?", args);
		c.setNotificationUri(context.getContentResolver(), CALLS_URI);
		return c;
	}

	/** Ids as "4,9,12"; "" deletes nothing. */
	public void deleteByIds(String csvIds) {
		String[] ids = csvIds.split(",");
		deleteCalls("_id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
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

	/** Digits only, so "+1 555-0100" and "15550100" meet; null stays null. */
	public String normalizeNumber(String number) {
		return number == null ? null : number.replaceAll("\\D", "");
	}

	/** The first column of the first row, or null (also for a null key). */
	private String first(String sql, String key) {
		if (key == null)
			return null;
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private int number(String sql, String key) {
		String value = first(sql, key);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** 1 when the number's presence is available. */
	public int getOnlineStatus(String number) {
		return getPresenceStatus(number) == 1 ? 1 : 0;
	}

	/** 1 available, 2 busy, 3 away, 4 offline; 0 when unknown. */
	public int getPresenceStatus(String number) {
		return number("SELECT presencestate FROM presence WHERE number = ?", number);
	}

	public String getGroupName(String groupId) {
		return first("SELECT name FROM groups WHERE groupid = ?", groupId);
	}

	public String[] getGroupMembers(String groupId) {
		String members = first("SELECT members FROM groups WHERE groupid = ?", groupId);
		return members == null || members.length() == 0 ? new String[0] : members.split(";");
	}

	public int getAddMemberPermission(String groupId) {
		return number("SELECT addmember FROM groups WHERE groupid = ?", groupId);
	}

	public int getEditGroupPermission(String groupId) {
		return number("SELECT editgroup FROM groups WHERE groupid = ?", groupId);
	}

	public void saveGroup(String groupId, String name, String members, int addMember, int editGroup) {
		ContentValues v = new ContentValues();
		v.put("groupid", groupId);
		v.put("name", name);
		v.put("members", members);
		v.put("addmember", addMember);
		v.put("editgroup", editGroup);
		getWritableDatabase().replace("groups", null, v);
	}

	public int getUnreadCount(String number) {
		return number("SELECT COUNT(*) FROM messages WHERE number = ? AND groupid IS NULL AND read = 0", number);
	}

	public int getGroupUnreadCount(String groupId) {
		return number("SELECT COUNT(*) FROM messages WHERE groupid = ? AND read = 0", groupId);
	}

	public long addMessage(String number, String content, int type, String groupId, int status, boolean read) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("messagecontent", content);
		v.put("messagetype", type);
		v.put("date", System.currentTimeMillis());
		v.put("groupid", groupId);
		v.put("deliverystatus", status);
		v.put("read", read ? 1 : 0);
		long id = getWritableDatabase().insert("messages", null, v);
		changed(1);
		return id;
	}

	public void setDeliveryStatus(long id, int status) {
		ContentValues v = new ContentValues();
		v.put("deliverystatus", status);
		changed(getWritableDatabase().update("messages", v, "_id = ?", new String[] { String.valueOf(id) }));
	}

	private static String chat(String groupId) {
		return groupId == null ? "number = ? AND groupid IS NULL" : "groupid = ?";
	}

	/** The last `limit` messages of a chat (a group's when groupId is set), oldest first. */
	public Cursor getMessages(String number, String groupId, int limit) {
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + chat(groupId)
				+ " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
				new String[] { String.valueOf(groupId == null ? number : groupId), String.valueOf(limit) });
	}

	public void markRead(String number, String groupId) {
		ContentValues v = new ContentValues();
		v.put("read", 1);
		changed(getWritableDatabase().update("messages", v, chat(groupId) + " AND read = 0",
				new String[] { String.valueOf(groupId == null ? number : groupId) }));
	}

	/** A one-to-one message, by its text and time (what the chat's long press keeps). */
	public void deleteMessage(String content, Long date) {
		changed(getWritableDatabase().delete("messages", "messagecontent = ? AND date = ? AND groupid IS NULL",
				new String[] { content, String.valueOf(date) }));
	}

	public void deleteGroupMessage(String groupId, Long date) {
		changed(getWritableDatabase().delete("messages", "groupid = ? AND date = ?", new String[] { groupId, String.valueOf(date) }));
	}

	// ---- IM history: one row per conversation, the group's id or else the number naming it.

	/**
	 * Each conversation's newest message, newest first, at most limit; search matches number, group
	 * name, text or the name of the contact a one-to-one row shows.
	 */
	public Cursor getHistory(String search, int limit) {
		String like = "%" + (search == null ? "" : search) + "%";
		List<String> args = new ArrayList<String>(Arrays.asList(like, like));
		Cursor names = search == null || search.length() == 0 ? null : context.getContentResolver().query(
				Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.DISPLAY_NAME + " LIKE ?", new String[] { like }, null);
		while (names != null && names.moveToNext()) {
			args.add(normalizeNumber(names.getString(0)));
		}
		if (names != null) {
			names.close();
		}
		String in = TextUtils.join(",", Collections.nCopies(args.size() - 2, "?"));
		args.add(String.valueOf(limit));
		return getReadableDatabase().rawQuery("SELECT *, MAX(_id) FROM messages GROUP BY IFNULL('g' || groupid, number)"
				+ " HAVING IFNULL((SELECT name FROM groups g WHERE g.groupid = messages.groupid), number) LIKE ?"
				+ " OR messagecontent LIKE ? OR (groupid IS NULL AND number IN (" + in + "))"
				+ " ORDER BY date DESC, _id DESC LIMIT ?", args.toArray(new String[0]));
	}

	/** Whole conversations, as "15550101,104": one-to-one ones by number, groups by id. */
	public void deleteMessages(String csv) {
		String[] keys = csv.split(",");
		String in = " IN (" + TextUtils.join(",", Collections.nCopies(keys.length, "?")) + ")";
		String[] args = java.util.Arrays.copyOf(keys, keys.length * 2);
		System.arraycopy(keys, 0, args, keys.length, keys.length);
		changed(getWritableDatabase().delete("messages", "(groupid IS NULL AND number" + in + ") OR groupid" + in, args));
	}

	public void deleteAllMessages() {
		changed(getWritableDatabase().delete("messages", null, null));
	}

	// Only real changes: the loader marks rows read, and an update of none must not reload it again.
	private void changed(int rows) {
		if (rows > 0) {
			context.getContentResolver().notifyChange(MESSAGES_URI, null);
		}
	}
}
