package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/** The IM tab's three pages, in the order of the tabs. */
final class IMSPagerAdapter extends FragmentPagerAdapter {
	final IMSFragmentActivity activity;

	IMSPagerAdapter(IMSFragmentActivity activity) {
		super(activity.a());
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? activity.historyFragment : position == 1 ? activity.statusFragment : activity.contactsPage;
	}
}
