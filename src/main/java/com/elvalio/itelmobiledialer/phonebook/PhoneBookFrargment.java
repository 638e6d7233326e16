/*
 * Fragment holding a ViewPager of phone book pages, with tab labels that move it. The pages are
 * the all-contacts list first, a subscribed-numbers page only when SIPProvider's IM field is true,
 * and the contacts page last, giving two or three pages. refreshSelectedPage acts only while a
 * details fragment is part of the activity's layout.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, OnContactClickedListener{

	private ViewPager viewPager;
	View view;
	private PhoneBookPagerAdapter pagerAdapter;
	private ContactsFragment allPage;
	private ContactsPage contactsPage;
	private SubscribedNumbersPage subscribedNumbersPage;
	TextView allTab, subscribedNumbersTab, favouritesTab;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.phonebook_main, container, false);
		viewPager = (ViewPager)view.findViewById(R.id.viewPager);
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		
		allPage = new ContactsFragment();
		contactsPage = new ContactsPage();
		
		allTab = (TextView) view.findViewById(R.id.all_tab);
		subscribedNumbersTab = (TextView) view.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) view.findViewById(R.id.favourites_tab);
		
		fragments.add(allPage);
		if(SIPProvider.getInstance().IM){
			subscribedNumbersPage = new SubscribedNumbersPage();
			fragments.add(subscribedNumbersPage);
		}else{
			// When IM is false the tab is hidden and the pager holds two pages.
			subscribedNumbersTab.setVisibility(View.GONE);
		}
		fragments.add(contactsPage);
		
		pagerAdapter = new PhoneBookPagerAdapter(this, fragments);
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setCurrentItem(0);
		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		// Page 0 starts selected, so the All tab gets the selected background and white text at
		// the start.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));
		
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		return view;
	}


	@Override
	public void onClick(View v) {
		Log.v("Tab id", v.getId()+"");
		// Tab indices are fixed at 0, 1 and 2. With only two pages, ViewPager clamps 2 to the last
		// page, so the favourites tab still reaches the contacts page.
		switch(v.getId()){
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.subscribed_numbers_tab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.favourites_tab:
			viewPager.setCurrentItem(2);
			break;
		}
	}


	@Override
	public final void refreshSelectedPage(int pageNumber) {

		final ShowDetailsFragment fragmentDetails = (ShowDetailsFragment)getActivity().
				getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

		// Only a details fragment found by id, the one embedded in the layout, triggers work here;
		// a details page added by tag is ignored.
		if(fragmentDetails!=null){

			// Page 1 refreshes the contacts page and page 2 clears the all page's selection; any
			// other number does nothing.
			if (pageNumber == 1) {
				Log.d("PbDebug","From Contact View");

				// instantiateItem returns the fragment already held at that pager position, so the
				// live page is refreshed rather than a new copy. The contacts page is the last one.
				ContactsPage contactsNavigationPage = (ContactsPage) pagerAdapter.
						instantiateItem(viewPager, pagerAdapter.getCount() - 1);

				contactsNavigationPage.refresh();

			} else if (pageNumber == 2) {
				Log.d("PbDebug","From Show Fav");

				ContactsFragment allPage =  (ContactsFragment) pagerAdapter.
						instantiateItem(viewPager, 0);


				allPage.clearSelection();

			}
		}
	}
}
