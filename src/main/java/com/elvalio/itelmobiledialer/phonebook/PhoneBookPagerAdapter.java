package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

/** A pager's fixed pages: the phone book fragment's nested ones, and the call log's and IM tab's. */
public final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
	final List<Fragment> fragments;

	PhoneBookPagerAdapter(PhoneBookFrargment owner, List<Fragment> fragments) {
		super(owner.getChildFragmentManager());
		this.fragments = fragments;
	}

	public PhoneBookPagerAdapter(FragmentManager manager, Fragment... fragments) {
		super(manager);
		this.fragments = Arrays.asList(fragments);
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
