/*
 * A dialog fragment that builds its view in code: the group's name as a larger title, then one
 * text row per member number. Each row shows the phone book name when ContactHelper finds one, and
 * the raw number otherwise. newInstance packs the numbers, name and id into the arguments bundle,
 * and onCreateView reads them back, so the arguments must be set before the view is created.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactHelper;

/** The group's name over its members, each by contact name or else by number. */
public final class GroupMembersDialog extends DialogFragment {

	public GroupMembersDialog() {
	}

	static GroupMembersDialog newInstance(String[] numbers, String groupName, String groupId) {
		GroupMembersDialog dialog = new GroupMembersDialog();
		Bundle args = new Bundle();
		args.putStringArray("numbers", numbers);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes pixels, so the 24 is not scaled for screen density.
		list.setPadding(24, 24, 24, 24);
		TextView title = new TextView(getActivity());
		title.setText(getArguments().getString("groupname"));
		title.setTextSize(20);
		list.addView(title);
		// The loop keeps the order of the numbers array, and each entry adds exactly one row under
		// the title.
		for (String number : getArguments().getStringArray("numbers")) {
			String name = ContactHelper.getContactName(getActivity(), number);
			TextView member = new TextView(getActivity());
			// A null or empty lookup result falls back to the number itself, so a member is never
			// shown as a blank line.
			member.setText(name == null || name.length() == 0 ? number : name);
			list.addView(member);
		}
		return list;
	}
}
