package com.elvalio.stubs.host;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which Android has
 * and Robolectric lacks. In-memory SQLite under the real column names, answering only what the
 * app asks: contacts, contacts/filter/text, contacts/id, its photo (query and file), data/phones,
 * phone_lookup/number (loose match as on a phone), the starred update, and an empty profile.
 * Tests call register() and then addContact().
 */
public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, PHOTO = 4, DISPLAY_PHOTO = 5,
			PHONES = 6, LOOKUP = 7, PROFILE = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT);
		MATCHER.addURI(a, "contacts/filter/*", FILTER);
		MATCHER.addURI(a, "contacts/#/photo", PHOTO);
		MATCHER.addURI(a, "contacts/#/display_photo", DISPLAY_PHOTO);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(a, "profile", PROFILE);
	}

	private static final String PHOTO_BASE = "'content://" + ContactsContract.AUTHORITY + "/contacts/' || _id";
	private static final String[] SCHEMA = {
			"CREATE TABLE raw (_id INTEGER PRIMARY KEY, display_name TEXT,"
					+ " starred INTEGER NOT NULL DEFAULT 0, photo BLOB)",
			"CREATE TABLE phone (_id INTEGER PRIMARY KEY, contact_id INTEGER, number TEXT)",
			"CREATE VIEW contacts AS SELECT _id, display_name, display_name AS display_name_primary,"
					+ " 'l' || _id AS lookup, starred,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE " + PHOTO_BASE + " || '/display_photo' END AS photo_uri,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE " + PHOTO_BASE + " || '/photo' END AS photo_thumb_uri,"
					+ " EXISTS (SELECT 1 FROM phone WHERE contact_id = raw._id) AS has_phone_number FROM raw",
			"CREATE VIEW phones AS SELECT p._id, p.contact_id, p.number AS data1, 2 AS data2,"
					+ " 'vnd.android.cursor.item/phone_v2' AS mimetype, c.display_name, c.lookup, c.starred,"
					+ " c.photo_id, c.photo_uri, c.photo_thumb_uri FROM phone p JOIN contacts c ON c._id = p.contact_id",
			"CREATE VIEW lookup AS SELECT c.*, p._id AS data_id, p.number, 2 AS type"
					+ " FROM phone p JOIN contacts c ON c._id = p.contact_id",
			"CREATE VIEW photos AS SELECT _id AS contact_id, _id AS photo_id, photo AS data15,"
					+ " 'vnd.android.cursor.item/photo' AS mimetype FROM raw WHERE photo IS NOT NULL" };

	private static ContactsStandIn current;
	private SQLiteDatabase db;

	/** Registers a fresh, empty provider for com.android.contacts (once per test). */
	public static ContactsStandIn register() {
		current = Robolectric.buildContentProvider(ContactsStandIn.class)
				.create(ContactsContract.AUTHORITY).get();
		return current;
	}

	/** Adds a contact to the registered provider and returns its id. The photo may be null. */
	public static long addContact(String name, boolean starred, byte[] photo, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("starred", starred ? 1 : 0);
		values.put("photo", photo);
		long id = current.db.insert("raw", null, values);
		for (String number : numbers) {
			values = new ContentValues();
			values.put("contact_id", id);
			values.put("number", number);
			current.db.insert("phone", null, values);
		}
		current.changed();
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA)
			db.execSQL(sql);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String table = "contacts", where = null;
		String[] whereArgs = {};
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			break;
		case CONTACT:
			where = "_id = ?";
			whereArgs = new String[] { uri.getPathSegments().get(1) };
			break;
		case FILTER:
			// As on a phone: any word of the name starts with the text, or a number holds it.
			String text = uri.getLastPathSegment();
			where = "display_name LIKE ? OR display_name LIKE ?"
					+ " OR _id IN (SELECT contact_id FROM phone WHERE number LIKE ?)";
			whereArgs = new String[] { text + "%", "% " + text + "%", "%" + text + "%" };
			break;
		case PHOTO:
			table = "photos";
			where = "contact_id = ?";
			whereArgs = new String[] { uri.getPathSegments().get(1) };
			break;
		case PHONES:
			table = "phones";
			break;
		case LOOKUP:
			table = "lookup";
			where = "data_id IN (" + matchingNumbers(uri.getLastPathSegment()) + ")";
			break;
		case PROFILE:
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (where != null) {
			selection = selection == null ? where : "(" + selection + ") AND (" + where + ")";
			String[] all = new String[(args == null ? 0 : args.length) + whereArgs.length];
			if (args != null)
				System.arraycopy(args, 0, all, 0, args.length);
			System.arraycopy(whereArgs, 0, all, all.length - whereArgs.length, whereArgs.length);
			args = all;
		}
		Cursor cursor = db.query(table, projection, selection, args, null, null, sort);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	/** Ids of the phone rows whose number equals the given one as a phone compares them. */
	private String matchingNumbers(String number) {
		StringBuilder ids = new StringBuilder("-1");
		Cursor cursor = db.rawQuery("SELECT _id, number FROM phone", null);
		while (cursor.moveToNext())
			if (PhoneNumberUtils.compare(number, cursor.getString(1)))
				ids.append(',').append(cursor.getLong(0));
		cursor.close();
		return ids.toString();
	}

	/** The app changes only the starred flag (or the name) of contacts. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = MATCHER.match(uri);
		if (match == CONTACT) {
			selection = "_id = " + Long.parseLong(uri.getLastPathSegment())
					+ (selection == null ? "" : " AND (" + selection + ")");
		} else if (match != CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = db.update("raw", values, selection, args);
		changed();
		return count;
	}

	/** Photo files, as ContentResolver.openInputStream and openContactPhotoInputStream open them. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int match = MATCHER.match(uri);
		if (match != PHOTO && match != DISPLAY_PHOTO)
			throw new FileNotFoundException(uri.toString());
		String id = uri.getPathSegments().get(1);
		Cursor cursor = db.rawQuery("SELECT photo FROM raw WHERE _id = ? AND photo IS NOT NULL",
				new String[] { id });
		byte[] photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		if (photo == null)
			throw new FileNotFoundException(uri.toString());
		File file = new File(getContext().getCacheDir(), "contact-photo-" + id);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(photo);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
