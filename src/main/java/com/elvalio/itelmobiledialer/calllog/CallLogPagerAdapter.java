package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/** The call log's three pages, in the order of the tabs. */
final class CallLogPagerAdapter extends FragmentPagerAdapter {
	final CallLogActivity activity;

	CallLogPagerAdapter(CallLogActivity activity) {
		super(activity.a());
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? activity.callLogFragment : position == 1 ? activity.missedCallLogFragment
				: activity.contactsFragment;
	}
}
