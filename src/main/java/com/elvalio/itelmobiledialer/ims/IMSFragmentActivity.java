package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.DetailsRequestListener;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookPagerAdapter;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.phonebook.SubscribedNumbersPage;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * IM tab of RootActivity: the message history, the user's status and the IM contacts under three
 * tabs. The delete button, there on the first two pages, starts selection mode in the history.
 */
public class IMSFragmentActivity extends FragmentActivity implements View.OnClickListener, DetailsRequestListener {

	IMSHistoryFragment historyFragment = new IMSHistoryFragment();
	IMSStatusFragment statusFragment = new IMSStatusFragment();
	// The contacts that are the server's users, with their presence: the phone book's page as it is.
	SubscribedNumbersPage contactsPage = new SubscribedNumbersPage();
	TextView tabLeft, tabMiddle, tabRight;
	View deleteButton;
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_main);
		tabLeft = (TextView) findViewById(R.id.left_tab);
		tabMiddle = (TextView) findViewById(R.id.middle_tab);
		tabRight = (TextView) findViewById(R.id.right_tab);
		deleteButton = findViewById(R.id.delete_ims_log);
		tabLeft.setOnClickListener(this);
		tabMiddle.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PhoneBookPagerAdapter(getSupportFragmentManager(), historyFragment, statusFragment, contactsPage));
		TabPageChangeListener tabListener = new TabPageChangeListener(this);
		viewPager.setOnPageChangeListener(tabListener);
		tabListener.onPageSelected(0);
	}

	/** A tab shows the page at its place in the row; delete goes to the history first. */
	@Override
	public void onClick(View v) {
		if (v != deleteButton) {
			viewPager.setCurrentItem(((ViewGroup) v.getParent()).indexOfChild(v));
		} else {
			viewPager.setCurrentItem(0);
			historyFragment.toggleSelectionMode();
		}
	}

	/** Loads the history again, after a delete; nothing stays selected. */
	public void refreshHistory() {
		historyFragment.selectedIds.clear();
		historyFragment.getLoaderManager().restartLoader(0, null, historyFragment);
	}

	// Pages 0 and 1: the delete button is there.
	static void historyOrStatusPageSelected(IMSFragmentActivity activity) {
		activity.deleteButton.setVisibility(View.VISIBLE);
	}

	// Page 2: no delete button, and the contacts' presence is asked for again.
	static void contactsPageSelected(IMSFragmentActivity activity) {
		activity.deleteButton.setVisibility(View.GONE);
		activity.contactsPage.refresh();
	}

	/** A contact tapped on the contacts page. */
	@Override
	public void showDetails(Bundle contactDetails) {
		startActivity(new Intent(this, ShowDetailsActivity.class).putExtras(contactDetails));
	}
}
