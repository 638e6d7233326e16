package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The pager's pages, nested in the phone book fragment. */
final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
	final PhoneBookFrargment owner;
	final List<Fragment> fragments;

	PhoneBookPagerAdapter(PhoneBookFrargment owner, List<Fragment> fragments) {
		super(owner.getChildFragmentManager());
		this.owner = owner;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
