/*
 * Shows message history rows from a cursor inside the list of an IMSHistoryFragment, and shares
 * much state with that fragment. It creates the fragment's name and picture caches and writes its
 * scroll position on every bind. It reads the fragment's selectionMode, selectedIds, totalCount
 * and allLoaded, and restarts the fragment's loader to fetch more rows. Each row shows a day
 * header only when its day differs from the previous cursor row, plus a contact or group name, a
 * type icon, a file-transfer status or text with emoticons, and an unread badge.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class IMSHistoryAdapter extends android.support.v4.widget.CursorAdapter {
	final IMSHistoryFragment owner;
	
	public IMSHistoryAdapter(IMSHistoryFragment imsHistoryFragment) {
		super(imsHistoryFragment.getActivity(), null, false);
		this.owner = imsHistoryFragment;
		// Building a new adapter replaces both caches, so names and pictures looked up before are
		// dropped.
		owner.contactNameCache = new HashMap<String, String>();
		owner.contactImageCache = new HashMap<String, Bitmap>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		HistoryItemHolder holder=(HistoryItemHolder)view.getTag();
		// Saves the first visible position and the first child's top offset on each bind, so the
		// fragment can restore the scroll after the cursor is reloaded. With no child, the offset
		// is 0.
		owner.scrollPosition = owner.historyList.getFirstVisiblePosition();
        View v = owner.historyList.getChildAt(0);
        owner.scrollOffset = (v == null) ? 0 : v.getTop();
        // Outside selection mode the box is hidden and unticked. The check against selectedIds
        // further down can still tick it again.
        if (owner.selectionMode) {
        	holder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
        	holder.selectCheckBox.setVisibility(View.GONE);
        	holder.selectCheckBox.setChecked(false);
        }
        
        // Fires only for the last row inside the current limit. For example, with totalCount 50
        // it fires while binding position 49, and only while allLoaded is false.
        if (cursor.getPosition() == owner.totalCount-1 && owner.allLoaded == false) {
			//this position will be triggered when you reach on bottom of the list
        	owner.getLoaderManager().restartLoader(0, null, owner);
		}

		
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long time = cursor.getLong(cursor.getColumnIndex("date"));
        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

		
		// Remembers the position, because the cursor is moved back one row to read the previous
		// date.
		int position = cursor.getPosition();
		String dateTextThis = "", dateTextPrev = "";
		
		DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
		dateTextThis = df.format(cursor.getLong(cursor.getColumnIndex("date")));
		
		// At position 0, moveToPosition(-1) returns false, so dateTextPrev stays empty.
		if (cursor.moveToPosition(position - 1)) {
			dateTextPrev = df.format(cursor.getLong(cursor.getColumnIndex("date")));
		}
		
		// Moves the cursor back to the row being bound, so the adapter finds it where it left it.
		cursor.moveToPosition(position);
		
		// True when there is no previous date or the formatted days differ. The first row always
		// gets a header. Of two rows on the same day, only the earlier one does.
		boolean isTimeDifferent = !(!dateTextPrev.equalsIgnoreCase("") && dateTextThis.equalsIgnoreCase(dateTextPrev)); 
		
		if (isTimeDifferent) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			df = new SimpleDateFormat("dd, MMM yyyy");
			String dateText = df.format(time);
			// Today and yesterday are found by comparing formatted day strings. Yesterday is the
			// current time minus 24 hours, formatted the same way.
			if (dateText.equals(df.format(new Date()))) {
				dateText = owner.getString(R.string.today);
			} else if (dateText.equals(df.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))) { // -24 hours
				dateText = owner.getString(R.string.yesterday);
			}
			holder.dateHeaderText.setText(dateText);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}
		
        
        holder.number=number;
        holder.groupId=groupId;
        
    	// The selection key is the group id for group chats and the number otherwise. The same
    	// rule applies to every selectedIds lookup.
    	if(owner.selectedIds.contains(groupId == null ? number : groupId)){
    		holder.selectCheckBox.setChecked(true);
    	}else {
    		holder.selectCheckBox.setChecked(false);
    	}
        
        // The message time is shown in the device's short time style.
        df = DateFormat.getTimeInstance(DateFormat.SHORT);
        holder.timeText.setText(df.format(new Date(time)));
        
        // Types 1 and 2 both show the incoming icon, and type 0 shows the outgoing icon.
        if (messageType == 1) {
        	holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
        	holder.typeImage.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
        	holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        }
        
        String name = "";
		
		// containsKey is used, so a null or empty name is cached too and never looked up again for
		// that number.
		if (!owner.contactNameCache.containsKey(number)) {
			name = ContactHelper.getContactName(owner.getActivity(), number);
			owner.contactNameCache.put(number, name);
		} else {
			name = owner.contactNameCache.get(number);
		}
	
		// Group rows show the group name and the member count, for example "3 Participants" for a
		// three-member array. These values come from CallLogManager on every bind, not from the
		// cache.
		if (groupId!=null) {
			holder.nameText.setText(CallLogManager.getInstance(owner.getActivity()).getGroupName(groupId));
			String[] groupOwnerParticipants = CallLogManager.getInstance(owner.getActivity()).getGroupMembers(groupId);
			holder.numberText.setText(groupOwnerParticipants.length+" Participants");
		} else if (name == null || name.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(owner.getString(R.string.unknown));
		} else {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}
		
		Bitmap bitmap = null;
		
		// Pictures are fetched at 96 by 96 and cached per number the same way as names, including
		// null results. Group rows still fill the cache but show the group icon.
		if (!owner.contactImageCache.containsKey(number)) {
			bitmap = ProfilePictureHelper.getContactPicture(context, number, 96, 96);
			owner.contactImageCache.put(number, bitmap);
		} else {
			bitmap = owner.contactImageCache.get(number);
		}
		
		if (groupId!=null) {
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		} else if (bitmap == null) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(bitmap);
		}
        
        TextView contentTextView = holder.contentText;
		
		// Content starting with "[file]:" is a file transfer, and its status text replaces the
		// content. Delivery status 200 means done, 404 means failed, and any other value means
		// still in progress.
		if (messageContent.startsWith("[file]:")) {
			if (messageType == 0) { // outgoing
				if (deliveryStatus == 200) {
					contentTextView.setText(R.string.ft_sending_successful);
				} else if (deliveryStatus == 404) {
					contentTextView.setText(R.string.ft_sending_failed);
				} else {
					contentTextView.setText(R.string.ft_sending_ongoing);
				}
			} else if (messageType == 1) {// incoming
				if (deliveryStatus == 200) {
					contentTextView.setText(R.string.ft_receiving_sucessful);
				} else if (deliveryStatus != 404) {
					contentTextView.setText(R.string.ft_receiving_ongoing);
				} else if (deliveryStatus == 404) {
					contentTextView.setText(R.string.ft_receiving_failed);
				}
			}
		} else {
			contentTextView.setText(EmoticonList.addEmoticons(owner.getActivity(), messageContent));
		}
		
		int unreadCount = 0;
		
		// Group rows count unread messages per group. Single chats count them per number.
		if (groupId==null) {
			unreadCount = CallLogManager.getInstance(owner.getActivity()).getUnreadCount(number);		
		} else {
			unreadCount = CallLogManager.getInstance(owner.getActivity()).getGroupUnreadCount(groupId);
		}
		
        if (unreadCount > 0) {
        	holder.unreadCountText.setVisibility(View.VISIBLE);
        	holder.unreadCountText.setText(String.valueOf(unreadCount));
        } else {
        	holder.unreadCountText.setVisibility(View.GONE);
        }
		
        
        
		// Only the content area is clickable. The listener gets the message id, the group id and
		// the number.
		holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this,messageId,groupId,number));
		
		holder.selectCheckBox.setOnCheckedChangeListener(new HistoryItemCheckedChangeListener(this,groupId));
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Rows are inflated with the fragment's inflater for its saved state and with no parent.
		View v = owner.getLayoutInflater(owner.savedState).inflate(R.layout.ims_history_items, null);
        HistoryItemHolder holder=new HistoryItemHolder();
        
        holder.dateHeaderText = ((TextView) v.findViewById(R.id.pcl_header));
        holder.selectCheckBox = ((CheckBox) v.findViewById(R.id.item_select));
    	holder.nameText = ((TextView) v.findViewById(R.id.pcl_name));
    	holder.typeImage = ((ImageView) v.findViewById(R.id.pcl_type));
    	holder.numberText = ((TextView) v.findViewById(R.id.pcl_number));
    	holder.timeText = ((TextView) v.findViewById(R.id.pcl_time));
    	holder.contactImage = ((ImageView) v.findViewById(R.id.contact_image));
    	holder.contentText = ((TextView) v.findViewById(R.id.pcl_duration));
    	holder.unreadCountText = (TextView) v.findViewById(R.id.notification);
    	holder.contentLayout = ((LinearLayout) v.findViewById(R.id.pcl_content));
    	holder.headerLayout = (LinearLayout) v.findViewById(R.id.header);
    	v.setTag(holder);
    	return v; 
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Reporting false makes the ListView ask isEnabled for each position instead of assuming
		// all rows are enabled.
		return false;
	}
}
