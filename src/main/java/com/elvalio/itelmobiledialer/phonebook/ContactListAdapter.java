/*
 * Binds the contacts cursor that ContactsFragment swaps in to reusable rows. A tap sends the row's
 * name and id to the owner's details listener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.model.PresenceEntry;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Rows of the all-contacts list: photo (not while the list flings), name and reported presence. */
final class ContactListAdapter extends CursorAdapter implements View.OnClickListener {
	final ContactsFragment owner;

	ContactListAdapter(ContactsFragment owner) {
		// Starts with no cursor and no auto-requery; rows appear only once the owner swaps a
		// cursor in.
		super(owner.getActivity(), null, false);
		this.owner = owner;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return owner.getActivity().getLayoutInflater().inflate(R.layout.phonebook_contact_item, parent, false);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("display_name"));
		((TextView) row.findViewById(R.id.contact_name)).setText(name);

		Bitmap photo = null;
		// A photo is loaded only when photo_id is set and the list is not flinging; otherwise the
		// row gets the placeholder until it is bound again.
		if (!cursor.isNull(cursor.getColumnIndex("photo_id"))
				&& owner.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			photo = ContactHelper.loadContactPhotoCompat(context, id);
		ImageView photoView = (ImageView) row.findViewById(R.id.contact_photo);
		// Rows are recycled, so the placeholder must be set explicitly or the previous contact's
		// photo would stay.
		if (photo != null)
			photoView.setImageBitmap(photo);
		else
			photoView.setImageResource(R.drawable.pic_phonebook_no_image);

		PresenceEntry entry;
		// The presence map is read under its own lock, the same object its writers synchronize on,
		// and is keyed by contact _id.
		synchronized (owner.presenceMap) {
			entry = (PresenceEntry) owner.presenceMap.get(id);
		}
		ImageView icon = (ImageView) row.findViewById(R.id.presence_icon);
		TextView note = (TextView) row.findViewById(R.id.presence_note);
		// A contact with no reported presence hides the icon and clears the note, since a recycled
		// row may still show old values.
		icon.setVisibility(entry == null ? View.GONE : View.VISIBLE);
		note.setText(entry == null ? "" : entry.presenceNote);
		if (entry != null)
			icon.setImageResource(entry.presenceState == 1 ? R.drawable.active : R.drawable.inactive);

		Bundle details = new Bundle();
		details.putString("name", name);
		details.putLong("_id", id);
		// The tag carries the same "name" and "_id" keys that DetailsRequestListener expects.
		row.setTag(details);
		row.setOnClickListener(this);
	}

	@Override
	public void onClick(View row) {
		owner.contactSelectedListener.showDetails((Bundle) row.getTag());
		// The all-contacts list selects page 1; the favourites page selects page 2.
		owner.contactClickedListener.refreshSelectedPage(1);
	}
}
