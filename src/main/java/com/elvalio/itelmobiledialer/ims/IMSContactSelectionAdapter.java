/*
 * Shows contacts from a cursor as rows the user can tick, and keeps the ticked numbers in
 * selectedNumbers. newView inflates a row and stores its child views in a ContactItemHolder tag.
 * bindView fills a recycled row from that holder for each cursor position. Pictures load through
 * the activity's imageLoader. A number in the activity's static numbersToRefresh gets a forced
 * load once and is then removed from it. Row clicks and checkbox changes go to separate listener
 * objects that receive this adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

final class IMSContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
	final IMSPeopleSelectionActivity activity;
	/**
	 * Numbers whose checkbox is ticked. bindView reads it to restore each row's tick, because
	 * recycled row views keep whatever state they last had.
	 */
	ArrayList selectedNumbers = null;
	
	public ArrayList getSelectedNumbers() {
		// Returns the live list, not a copy, so callers see later changes and can change it.
		return selectedNumbers;
	}
	
	public IMSContactSelectionAdapter(IMSPeopleSelectionActivity imsPeopleSelectionActivity) {
		// Starts with no cursor, so no rows appear until a cursor is given to the adapter.
		super(imsPeopleSelectionActivity, null, false);
		this.activity = imsPeopleSelectionActivity;
		selectedNumbers = new ArrayList();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactItemHolder itemHolder=(ContactItemHolder)view.getTag();
		
		String number = cursor.getString(cursor.getColumnIndex("number"));
		int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
		String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		
		// A contact with a null or empty name is labelled by its number.
		if(name==null || name.equals("")){
			itemHolder.nameText.setText(number);
		}else{
			itemHolder.nameText.setText(name);
		}
		
		itemHolder.statusText.setText(EmoticonList.addEmoticons(context, presenceNote));
		
		// Presence codes map as 1 online, 3 away and 2 busy. Any other value, such as 0, shows the
		// offline icon.
		if (presenceState == 1) {
			itemHolder.presenceImage.setBackgroundResource(android.R.drawable.presence_online);
		} else if (presenceState == 3) {
			itemHolder.presenceImage.setBackgroundResource(android.R.drawable.presence_away);
		} else if (presenceState == 2) {
			itemHolder.presenceImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			itemHolder.presenceImage.setBackgroundResource(android.R.drawable.presence_offline);
		}
		
		// A number waiting in numbersToRefresh is loaded with true once and then removed, so the
		// next bind of the same number passes false.
		if (IMSPeopleSelectionActivity.numbersToRefresh.contains(number)) {
			activity.imageLoader.loadImage(number, itemHolder.contactImage, true);
			IMSPeopleSelectionActivity.numbersToRefresh.remove(number);
		} else {
			activity.imageLoader.loadImage(number, itemHolder.contactImage, false);
		}
		
		// Queried on every bind. A count of zero or less hides the badge, and a GONE badge on a
		// recycled row is shown again when the count is positive.
		int missedMessageCount = CallLogManager.getInstance(activity).getUnreadCount(number);
		
		String unreadCount = String.valueOf(missedMessageCount);
		
		if (missedMessageCount>0) {
			itemHolder.unreadCountText.setVisibility(View.VISIBLE);
			itemHolder.unreadCountText.setText(unreadCount);
		} else {
			itemHolder.unreadCountText.setVisibility(View.GONE);
		}
		
		// A new listener on each bind makes it hold the holder for the row's current contents.
		view.setOnClickListener(new ContactRowClickListener(this,itemHolder));
		
		// Set first: a recycled row's old listener would otherwise act on its old number.
		itemHolder.selectCheckBox.setOnCheckedChangeListener(new ContactCheckedChangeListener(this,number));
		
		// Runs after the new listener is attached, so any change event this setChecked raises
		// carries this row's number.
		if (selectedNumbers.contains(number)) {
			itemHolder.selectCheckBox.setChecked(true);
		} else {
			itemHolder.selectCheckBox.setChecked(false);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Child views are looked up once here and kept in the tag, so bindView needs no
		// findViewById.
		View v = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactItemHolder holder=new ContactItemHolder();
        holder.nameText=((TextView)v.findViewById(R.id.name));
        holder.presenceImage=((ImageView)v.findViewById(R.id.state));
        holder.statusText=(TextView)v.findViewById(R.id.status);
        holder.unreadCountText=(TextView)v.findViewById(R.id.notification);
        holder.contactImage=(ImageView)v.findViewById(R.id.contact_image);
        holder.selectCheckBox = (CheckBox) v.findViewById(R.id.checkBoxSelection);
        v.setTag(holder);
    	return v; 
	}
}
