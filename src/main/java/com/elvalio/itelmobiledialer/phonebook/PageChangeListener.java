/*
 * Restyles the three tabs of the phone book pager when a page is selected: the shown tab gets a
 * selected background and white text, the others plain backgrounds and black text.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Highlights the tab of the page shown. */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final PhoneBookFrargment owner;

	PageChangeListener(PhoneBookFrargment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageSelected(int position) {
		// Without IM the subscribed tab is gone and page 1 is the favourites.
		int shown = position == 0 || owner.subscribedNumbersTab.getVisibility() == View.VISIBLE ? position : 2;
		TextView[] tabs = { owner.allTab, owner.subscribedNumbersTab, owner.favouritesTab };
		int[] backgrounds = { R.drawable.viewpager_tab_background_left, R.drawable.viewpager_tab_background_left_selected,
				R.drawable.viewpager_tab_background_middle, R.drawable.viewpager_tab_background_middle_selected,
				R.drawable.viewpager_tab_background_right, R.drawable.viewpager_tab_background_right_selected };
		for (int i = 0; i < tabs.length; i++) {
			// Backgrounds come in pairs per tab, plain then selected, so tab i uses index 2i or
			// 2i+1; the right tab selected is 2*2+1 = 5.
			tabs[i].setBackgroundResource(backgrounds[2 * i + (i == shown ? 1 : 0)]);
			tabs[i].setTextColor(owner.getResources().getColor(i == shown ? R.color.white : R.color.black));
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
