package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/** Resolves what pickers return. */
public final class UriPathResolver {

	private static final UriPathResolver instance = new UriPathResolver();

	private UriPathResolver() {
	}

	public static UriPathResolver getInstance() {
		return instance;
	}

	/** The first number of a contact picked from Contacts.CONTENT_URI (".../contacts/ID"), or null. */
	public String getPhoneNumber(Context context, Uri contactUri) {
		if (contactUri == null || contactUri.getLastPathSegment() == null) {
			return null;
		}
		ArrayList<String> numbers = ContactHelper.getPhoneNumbers(context, contactUri.getLastPathSegment());
		return numbers.isEmpty() ? null : numbers.get(0);
	}
}
