package com.elvalio.itelmobiledialer.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Reads the phone's address book: names and photos by phone number, and the numbers, photo and
 * starred flag of a contact by id. Every method answers null (or an empty list) when nothing is
 * found.
 */
public final class ContactHelper {

	private ContactHelper() {
	}

	/** First row's column from a query, or null when there is no row or no cursor. */
	private static String first(Context context, Uri uri, String column,
			String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { column }, selection, args, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static String lookup(Context context, String number, String column) {
		// An empty number would end the path and make the lookup URI invalid.
		if (number == null || number.length() == 0)
			return null;
		return first(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number)), column, null, null);
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, PhoneLookup.DISPLAY_NAME);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		String id = lookup(context, number, PhoneLookup._ID);
		return id == null ? null : decode(context, Long.valueOf(id), false);
	}

	public static Bitmap getContactImage(Context context, String number) {
		return getContactPhoto(context, number);
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		String uri = lookup(context, number, PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	/** The device owner's ("me") photo; null when there is no profile or no photo. */
	public static Uri getOwnerPhotoUri(Context context) {
		String uri = first(context, ContactsContract.Profile.CONTENT_URI,
				ContactsContract.Profile.PHOTO_URI, null, null);
		return uri == null ? null : Uri.parse(uri);
	}

	public static ArrayList<String> getPhoneNumbers(Context context, String contactId) {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		if (cursor == null)
			return numbers;
		while (cursor.moveToNext())
			numbers.add(cursor.getString(0));
		cursor.close();
		return numbers;
	}

	public static Uri getPhotoUri(Context context, Long contactId) {
		if (contactId == null || contactId < 0)
			return null;
		String uri = first(context, contactUri(contactId),
				ContactsContract.Contacts.PHOTO_URI, null, null);
		return uri == null ? null : Uri.parse(uri);
	}

	/** Throws when the contact does not exist; the callers catch it. */
	public static boolean isFavourite(Context context, String contactId) {
		String starred = first(context, ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.STARRED, ContactsContract.Contacts._ID + " = ?",
				new String[] { contactId });
		if (starred == null)
			throw new IllegalArgumentException("no contact " + contactId);
		return !starred.equals("0");
	}

	/** The large display photo, falling back to the thumbnail. */
	public static Bitmap loadContactPhoto(Context context, Long contactId) {
		return decode(context, contactId, true);
	}

	/** Thumbnail only: older systems keep no larger photo. */
	public static Bitmap loadContactPhotoCompat(Context context, Long contactId) {
		return decode(context, contactId, false);
	}

	private static Uri contactUri(long contactId) {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	}

	private static Bitmap decode(Context context, Long contactId, boolean large) {
		if (contactId == null || contactId < 0)
			return null;
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), contactUri(contactId), large);
		if (in == null)
			return null;
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
