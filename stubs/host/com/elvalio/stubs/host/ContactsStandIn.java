/*
 * Serves a small set of contacts URIs from an in-memory SQLite database. Unlike Android's contacts
 * provider, query and update throw IllegalArgumentException for other URIs, and insert and delete
 * always throw UnsupportedOperationException.
 */
package com.elvalio.stubs.host;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which Android has
 * and Robolectric lacks. In-memory SQLite under the real column names, answering only what the
 * app asks: contacts, contacts/filter/text, contacts/id, its photo (query and file), data/phones,
 * data/emails, phone_lookup/number (loose match as on a phone), the starred update, and the
 * owner's profile.
 * Tests call register() and then addContact() and setProfile().
 */
public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, PHOTO = 4, DISPLAY_PHOTO = 5,
			PHONES = 6, LOOKUP = 7, PROFILE = 8, EMAILS = 9;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT);
		MATCHER.addURI(a, "contacts/filter/*", FILTER);
		MATCHER.addURI(a, "contacts/#/photo", PHOTO);
		MATCHER.addURI(a, "contacts/#/display_photo", DISPLAY_PHOTO);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(a, "profile", PROFILE);
	}

	private static final String PHOTO_BASE = "'content://" + ContactsContract.AUTHORITY + "/contacts/' || _id";
	/**
	 * Every phone row gets type 2 (Phone.TYPE_MOBILE) and every lookup key is 'l' followed by the
	 * id. Android's provider instead stores each number's own type and generates its own lookup
	 * keys.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE raw (_id INTEGER PRIMARY KEY, display_name TEXT,"
					+ " starred INTEGER NOT NULL DEFAULT 0, photo BLOB, profile INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE phone (_id INTEGER PRIMARY KEY, contact_id INTEGER, number TEXT)",
			"CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)",
			"CREATE VIEW contacts AS SELECT _id, display_name, display_name AS display_name_primary,"
					+ " 'l' || _id AS lookup, starred,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE " + PHOTO_BASE + " || '/display_photo' END AS photo_uri,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE " + PHOTO_BASE + " || '/photo' END AS photo_thumb_uri,"
					+ " EXISTS (SELECT 1 FROM phone WHERE contact_id = raw._id) AS has_phone_number FROM raw WHERE profile = 0",
			"CREATE VIEW me AS SELECT _id, display_name,"
					+ " CASE WHEN photo IS NULL THEN NULL ELSE " + PHOTO_BASE + " || '/display_photo' END AS photo_uri"
					+ " FROM raw WHERE profile = 1",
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

	/** Gives the registered provider the phone owner's profile ("me"). The photo may be null. */
	public static void setProfile(String name, byte[] photo) {
		current.db.execSQL("INSERT INTO raw (display_name, photo, profile) VALUES (?, ?, 1)", new Object[] { name, photo });
	}

	/** Gives a contact of the registered provider an email address. */
	public static void addEmail(long contactId, String address) {
		current.db.execSQL("INSERT INTO emails (contact_id, data1) VALUES (?, ?)", new Object[] { contactId, address });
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
		case EMAILS:
			table = "emails";
			break;
		case LOOKUP:
			table = "lookup";
			whereArgs = matchingNumbers(uri.getLastPathSegment());
			where = "data_id IN (" + TextUtils.join(",", Collections.nCopies(whereArgs.length, "?")) + ")";
			break;
		case PROFILE:
			table = "me";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (where != null) {
			selection = selection == null ? where : "(" + selection + ") AND (" + where + ")";
			args = append(args, whereArgs);
		}
		Cursor cursor = db.query(table, projection, selection, args, null, null, sort);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	/** The selection's own arguments, then those of the provider's condition. */
	private static String[] append(String[] args, String... more) {
		String[] all = new String[(args == null ? 0 : args.length) + more.length];
		if (args != null)
			System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, all.length - more.length, more.length);
		return all;
	}

	/** Ids of the phone rows whose number equals the given one as a phone compares them. */
	private String[] matchingNumbers(String number) {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT _id, number FROM phone", null);
		while (cursor.moveToNext())
			if (PhoneNumberUtils.compare(number, cursor.getString(1)))
				ids.add(cursor.getString(0));
		cursor.close();
		return ids.toArray(new String[0]);
	}

	/** The app changes only the starred flag (or the name) of contacts. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = MATCHER.match(uri);
		if (match == CONTACT) {
			selection = (selection == null ? "" : "(" + selection + ") AND ") + "_id = ?";
			args = append(args, uri.getLastPathSegment());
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

	/**
	 * Gives null for every URI in this stub. Android's contacts provider returns the MIME type of
	 * each contacts URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Android's provider inserts rows here; this stub always throws.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Android's provider deletes rows here; this stub always throws.
		throw new UnsupportedOperationException();
	}
}
