package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.PhoneBookPagerAdapter;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Call log tab of RootActivity: pages of all calls, missed calls and contacts under three tabs,
 * and the delete button, which starts edit mode on the page shown.
 */
public class CallLogActivity extends FragmentActivity implements View.OnClickListener {

	CallLogFragment callLogFragment = new CallLogFragment();
	MissedCallLogFragment missedCallLogFragment = new MissedCallLogFragment();
	// The calls again, by contact name and picture: the one existing page class with stopEditMode().
	CallLogFragment contactsFragment = new CallLogFragment();
	TextView leftTab, middleTab, rightTab;
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_activity);
		leftTab = (TextView) findViewById(R.id.left_tab);
		middleTab = (TextView) findViewById(R.id.middle_tab);
		rightTab = (TextView) findViewById(R.id.right_tab);
		leftTab.setOnClickListener(this);
		middleTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		findViewById(R.id.delete_call_log).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PhoneBookPagerAdapter(getSupportFragmentManager(), callLogFragment, missedCallLogFragment, contactsFragment));
		CallLogTabListener tabListener = new CallLogTabListener(this);
		viewPager.setOnPageChangeListener(tabListener);
		tabListener.onPageSelected(0);
	}

	/** A tab shows the page at its place in the row. */
	@Override
	public void onClick(View v) {
		int page = viewPager.getCurrentItem();
		if (v.getId() != R.id.delete_call_log) {
			viewPager.setCurrentItem(((ViewGroup) v.getParent()).indexOfChild(v));
		} else if (page == 1) {
			missedCallLogFragment.startEditMode();
		} else {
			(page == 0 ? callLogFragment : contactsFragment).startEditMode();
		}
	}
}
