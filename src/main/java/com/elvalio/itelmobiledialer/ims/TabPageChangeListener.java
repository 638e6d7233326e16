/*
 * Keeps the three tab labels of IMSFragmentActivity in step with its ViewPager: the tab of the
 * selected page gets its selected background and white text, the other two their plain background
 * and black text, and then the activity's page hook runs. Starting a drag, and coming to rest,
 * also end selection mode in the history fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final IMSFragmentActivity activity;
	TabPageChangeListener(IMSFragmentActivity imsFragmentActivity)
	{
		this.activity = imsFragmentActivity;
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		// States 0 and 1 leave history selection mode (the status page selects nothing). Other
		// states are ignored.
		switch (state) {
		case 0:
			activity.historyFragment.exitSelectionMode();
			break;

		case 1:
			activity.historyFragment.exitSelectionMode();
			break;

		default:
			break;
		}
	}

	@Override
	public final void onPageScrolled(final int position, final float offset, final int offsetPixels) {

	}

	@Override
	public final void onPageSelected(final int position) {
		// Positions 0 and 1 end with historyOrStatusPageSelected, position 2 with contactsPageSelected. Any
		// other position changes nothing.
		switch (position) {
		// Page 0 highlights tabLeft, page 1 tabMiddle and page 2 tabRight; each case sets all
		// three tabs, so no highlight is left over from the previous page.
		case 0:
			activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			activity.tabLeft.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			activity.tabMiddle.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.tabRight.setTextColor(activity.getResources().getColor(
					android.R.color.black));

			IMSFragmentActivity.historyOrStatusPageSelected(activity);
			break;
		case 1:
			activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.tabMiddle
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			activity.tabLeft.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.tabMiddle.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			activity.tabRight.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			IMSFragmentActivity.historyOrStatusPageSelected(activity);

			break;
		case 2:
			activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			activity.tabLeft.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.tabMiddle.setTextColor(activity.getResources().getColor(
					android.R.color.black));
			activity.tabRight.setTextColor(activity.getResources().getColor(
					android.R.color.white));
	
			IMSFragmentActivity.contactsPageSelected(activity);

			break;

		default:
			break;
		}
	}

}
