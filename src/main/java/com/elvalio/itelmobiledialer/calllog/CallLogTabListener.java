/*
 * Keeps a three-tab pager header and the edit modes of the activity's list fragments in step with
 * a ViewPager. Scroll-state changes end edit mode on one fragment. Selecting a page restyles the
 * tabs so the chosen one gets the selected background and white text, while the others get plain
 * backgrounds and black text.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class CallLogTabListener implements ViewPager.OnPageChangeListener {
	final CallLogActivity activity;

	CallLogTabListener(CallLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// The states follow ViewPager: 0 is idle, 1 dragging and 2 settling. Idle ends edit mode
		// on the call-log fragment, or on the missed-call fragment when the former is null.
		// Dragging and settling end it on the missed-call and contacts fragments.
		switch (state) {

		case 0:
			if (activity.callLogFragment != null) {
				activity.callLogFragment.stopEditMode();			
				break;
			} else {
				activity.missedCallLogFragment.stopEditMode();				
				break;
			}

		case 1:
			activity.missedCallLogFragment.stopEditMode();	
			break;

		case 2:
			activity.contactsFragment.stopEditMode();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels){}

	@Override
	public void onPageSelected(int pos) {
		
		// pos is the page index, 0 to 2 from left to right. For example, 1 highlights the middle
		// tab and resets the outer two. Any other value changes nothing.
		switch(pos) {
		
		case 0:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			
			activity.leftTab.setTextColor(activity.getResources().getColor(R.color.white));
			activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
			
			return;
			
		case 1:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			
			activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(R.color.white));
			activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
			
			return;
			
		case 2:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			
			activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(R.color.white));		
			
			return;
		}
		
		
	}
}
