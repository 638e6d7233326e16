package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.e;
import android.view.LayoutInflater;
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

/**
 * Binds history rows: day headers, contact name and photo, a message count badge and a selection
 * checkbox. Names and photos are cached per number for the adapter's lifetime.
 */
final class ImsHistoryAdapter extends e {

	/**
	 * Keys are phone numbers. A null name or photo is stored as well, so a failed lookup is not
	 * repeated for the same number.
	 */
	private HashMap	numberNameCache = new HashMap();
	private HashMap	numberPhotoCache = new HashMap();
	final ImsHistoryFragment fragment;

	public ImsHistoryAdapter(ImsHistoryFragment imsHistoryFragment) {
		super(imsHistoryFragment.i(), false);
        this.fragment = imsHistoryFragment;

	}

	@Override
	public final void a(final View view, final Context context, final Cursor cursor) {
		ImsHistoryItemHolder holder = (ImsHistoryItemHolder) view.getTag();

		// Every bind records the first visible row and its pixel offset, so the fragment can
		// restore that spot after the next page arrives.
		fragment.scrollPosition = fragment.historyList.getFirstVisiblePosition();
		View viewAtTop = fragment.historyList.getChildAt(0);
		fragment.scrollOffset = viewAtTop == null ? 0 : viewAtTop.getTop();

		if (fragment.selectionMode) {
			holder.selectCheckBox.setVisibility(CheckBox.VISIBLE);
		} else {
			holder.selectCheckBox.setVisibility(CheckBox.GONE);
			holder.selectCheckBox.setChecked(false);
		}

		// Reaching the last loaded row loads the next page
		int index = cursor.getPosition();
		// Binding the row at totalCount - 1 requests another page unless allLoaded is set.
		if (index == fragment.totalCount - 1 && !fragment.allLoaded){
			fragment.s().b(0, fragment);
		}
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String duration = cursor.getString(cursor
				.getColumnIndex("messagecontent"));
		int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
		long millis = cursor.getLong(cursor.getColumnIndex("date"));
		long recordId = cursor.getLong(cursor.getColumnIndex("_id"));
		String groupId = cursor.getString(cursor.getColumnIndex("groupid"));

		int cursorCurrentPosition = cursor.getPosition();

		SimpleDateFormat format = new SimpleDateFormat("dd, MMM yyyy");
		String current = format
				.format(cursor.getLong(cursor.getColumnIndex("date")));
		String previous = "";

		// Peeks at the previous row's date and then moves the cursor back, because later reads
		// depend on that restore. At row 0 the move to -1 fails and previous stays empty, so the
		// first row always gets a header.
		if (cursor.moveToPosition(cursorCurrentPosition - 1))
			previous = format.format(cursor.getLong(cursor
					.getColumnIndex("date")));

		cursor.moveToPosition(cursorCurrentPosition);

		// A header is shown when this row's formatted day differs from the row above. Rows on the
		// same day share the first row's header.
		boolean displayHeader = !previous.equalsIgnoreCase("") ? (!current
				.equalsIgnoreCase(previous)) : true;

		if (displayHeader) {
			holder.headerLayout.setVisibility(LinearLayout.VISIBLE);
			String disPlayDate = new SimpleDateFormat("dd, MMM yyyy")
					.format(millis);
			String nowDate = format.format(new Date());
			// Yesterday is taken as 24 * 60 * 60 * 1000 = 86,400,000 ms before now, formatted the
			// same way as the row's date.
			String yesterdayDate = format.format(new Date(
					System.currentTimeMillis() - (24 * 60 * 60 * 1000)));

			if (disPlayDate.equals(nowDate)) {
				disPlayDate = fragment.getString(R.string.today);
			} else if (disPlayDate.equals(yesterdayDate)) {
				disPlayDate = fragment.getString(R.string.yesterday);
			}
			holder.header.setText(disPlayDate);
		} else
			holder.headerLayout.setVisibility(LinearLayout.GONE);

		holder.groupId = groupId;

		// The checkbox follows whether this row's groupId is in the fragment's selectedIds.
		if (fragment.selectedIds.contains(groupId))
			holder.selectCheckBox.setChecked(true);
		else
			holder.selectCheckBox.setChecked(false);

		Date date = new Date(millis);

		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		String dateText = df.format(date);
		holder.timeView.setText(dateText);

		// Types 1 and 2 both use the incoming icon and type 0 uses the outgoing icon. Any other
		// type keeps whatever icon the reused view already had.
		if (type == 1)
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		else if (type == 0)
			holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
		else if (type == 2)
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);

		String name;
		if (!numberNameCache.containsKey(number)){
			name = ContactHelper.getContactName(
					fragment.i(), number);
			numberNameCache.put(number, name);
		}
		else
			name  = (String) numberNameCache.get(number);

		// Group rows take their name and participant count from CallLogManager. Otherwise, a
		// missing or empty contact name shows the number with an "unknown" label.
		if (groupId != null) {
			holder.nameView.setText(CallLogManager.getInstance(
					fragment.i()).getGroupName(groupId));
			holder.numberView.setText(CallLogManager.getInstance(
					fragment.i()).getGroupMembers(groupId).length
					+ " Participants");
		} else if (name == null || name.equals("")) {
			holder.nameView.setText(number);
			holder.numberView.setText(fragment.getString(R.string.unknown));
		} else {
			holder.nameView.setText(name);
			holder.numberView.setText(number);
		}

		Bitmap photo;
		if (!numberPhotoCache.containsKey(number)){
			photo = ContactHelper.getContactPhoto(fragment.i(),
					number);
			numberPhotoCache.put(number, photo);
		}
		else
			photo  = (Bitmap) numberPhotoCache.get(number);

		if (groupId != null) {
			holder.contactImage
					.setImageResource(R.drawable.ic_action_group);
		} else if (photo == null) {
			holder.contactImage
					.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(photo);
		}

		holder.durationView.setText(EmoticonList.getEmoticonText(context,
				duration));

		int messageCount;

		// The count is per number, or per group when groupId is set. A count of zero or less hides
		// the badge.
		if (groupId == null) {
			messageCount = CallLogManager
					.getInstance(fragment.i())
					.getUnreadCount(number);
		} else {
			messageCount = CallLogManager.getInstance(fragment.i())
					.getGroupUnreadCount(groupId);
		}

		if (messageCount > 0) {
			holder.notificationView.setVisibility(LinearLayout.VISIBLE);
			holder.notificationView.setText(String.valueOf(messageCount));
		} else {
			holder.notificationView.setVisibility(LinearLayout.GONE);
		}

		// New listeners are made on every bind so they carry this row's id, group and number.
		holder.contentLayout.setOnClickListener(new HistoryItemClickListener(
						this, recordId, groupId, number));
		holder.selectCheckBox
				.setOnCheckedChangeListener(new HistorySelectionListener(
						this));

	}

	@Override
	public final View a(final Context context, final Cursor cursor, final ViewGroup parent) {
		LayoutInflater inflater = fragment.b(fragment.savedState);
		View v = inflater.inflate(R.layout.ims_history_items, null);
		ImsHistoryItemHolder holder = new ImsHistoryItemHolder();

		holder.header = (TextView) v.findViewById(R.id.pcl_header);
		holder.selectCheckBox = (CheckBox) v.findViewById(R.id.item_select);
		holder.nameView = (TextView) v.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
		holder.numberView = (TextView) v.findViewById(R.id.pcl_number);
		holder.timeView = (TextView) v.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		holder.durationView = (TextView) v.findViewById(R.id.pcl_duration);
		holder.notificationView = (TextView) v
				.findViewById(R.id.notification);
		holder.contentLayout = (LinearLayout) v.findViewById(R.id.pcl_content);
		holder.headerLayout = (LinearLayout) v.findViewById(R.id.header);

		// Every bind reads this holder back with getTag, so each row view must be created here.
		v.setTag(holder);

		return v;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row.
		return false;
	}

}
