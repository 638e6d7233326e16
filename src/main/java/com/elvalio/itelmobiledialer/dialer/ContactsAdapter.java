/*
 * Binds rows from a contacts cursor to invite-list rows, each with a name, a checkbox and a photo,
 * and keeps the chosen contact ids in a list that the invite screen reads. Each bind reads the
 * display name, id and photo id from the cursor, marks whether the row starts a new initial
 * letter, restores the checkbox from the selected ids, and loads the photo only when the list is
 * not flinging. The scroll listener and the content resolver both come from static fields on
 * InviteFriendsActivity, so those fields must be set before any row is bound.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

final class ContactsAdapter extends android.support.v4.widget.CursorAdapter {

	final InviteFriendsActivity activity;
	/**
	 * Holds contact ids as Long values. getSelectedIds returns this same list rather than a copy,
	 * so the invite screen sees every later change.
	 */
	ArrayList selectedIds = null;

	public ContactsAdapter(InviteFriendsActivity activity) {
		super(activity, null, false);
		this.activity = activity;
		selectedIds = new ArrayList();
	}

	public final ArrayList getSelectedIds() {
		return this.selectedIds;
	}

	// true when the current row's initial differs from the previous row's
	private static boolean isSectionStart(Cursor cur) {
		// The cursor moves to the previous row and then back again, because callers read the
		// current row's columns right after this returns.
		int currentPosition = cur.getPosition();

		String currentName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		String previousName = "";
		if (cur.moveToPosition(currentPosition - 1))
			previousName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		cur.moveToPosition(currentPosition); // back to the current position
		// On the first row, moveToPosition(-1) fails, previousName stays empty, and the row starts
		// a section. Otherwise, "anna" after "Adam" compares "A" with "A" and does not start a
		// section. substring(0, 1) needs a non-empty name, which the loader's selection of
		// non-empty display names provides.
		return previousName.equalsIgnoreCase("")
				|| !(currentName.toUpperCase(Locale.ENGLISH).substring(0, 1))
				.equalsIgnoreCase(previousName.toUpperCase().substring(0, 1));
	}

	@Override
	public final View newView(android.content.Context context, Cursor cur, android.view.ViewGroup parent) {
		
		// newView only inflates the row and fills the holder. bindView recomputes sectionStart
		// because recycled views skip newView.
		boolean sectionStart = isSectionStart(cur);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.invite_friends_row, null);
		ContactViewHolder holder = new ContactViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.tvName);
		holder.checkBox = (CheckBox) view.findViewById(R.id.invite);
		holder.photoView = (ImageView) view.findViewById(R.id.contact_image);
		holder.rowView = view;
		holder.sectionStart = sectionStart;
		view.setTag(holder);
		
		return view;

	}
	
	@Override
	public final void bindView(android.view.View view,
			Context context, Cursor cursor) {

		if (cursor != null) {
			
			boolean sectionStart = isSectionStart(cursor);

			ContactViewHolder holder = (ContactViewHolder) view.getTag();
			holder.sectionStart = sectionStart;

			String contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			long contactId = cursor.getLong(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String photoId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			holder.contactId = contactId;
			holder.nameView.setText(contactName);
			
			// The checkbox is set from selectedIds on every bind so that a recycled row never
			// shows another contact's checked state.
			if (selectedIds.contains(Long.valueOf(contactId))) {
				holder.checkBox.setChecked(true);

			} else {
				holder.checkBox.setChecked(false);

			}

		
			holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this));

			// photos are not loaded while the list is flinging
			if (InviteFriendsActivity.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				
				// A photo id means the contact has a photo. It is read through the contact's URI
				// and decoded synchronously during the bind.
				if (photoId != null) {
					
					Uri person = ContactsContract.Contacts.CONTENT_URI;

				    person = ContentUris.withAppendedId(person, contactId);

				    InputStream input = ContactsContract.Contacts
				            .openContactPhotoInputStream(InviteFriendsActivity.appContext.getContentResolver(),
				                    person);
				
				    Bitmap photo = BitmapFactory.decodeStream(input);
					
					holder.photoView.setImageBitmap(photo);
					
				} else {
					holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
				}
			}
			
			else {
				holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}

	}
	
	/**
	 * Returning false makes the list ask each item whether it is enabled, instead of treating all
	 * items as enabled.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}
	
}
