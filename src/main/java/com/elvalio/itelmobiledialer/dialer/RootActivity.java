package com.elvalio.itelmobiledialer.dialer;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Main screen. Each tab is an embedded activity started through the LocalActivityManager, so
 * getParent() in the tab screens is this activity. A tab button carries its screen's Intent as tag.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends ActivityGroup implements View.OnClickListener {

	LinearLayout tabs;
	FrameLayout content;
	int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_activity);
		tabs = (LinearLayout) findViewById(R.id.tabs);
		content = (FrameLayout) findViewById(R.id.tab_content);
		// One line a tab, in the order shown.
		addTab(R.string.tab_dialpad, ITelMobileDialerGUI.class);
		addTab(R.string.tab_calllog, CallLogActivity.class);
		addTab(R.string.tab_phonebook, com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity.class);
		addTab(R.string.tab_ims, com.elvalio.itelmobiledialer.ims.IMSFragmentActivity.class);
		addTab(R.string.tab_more, MorePageActivity.class);
		showTab(0);
	}

	final void addTab(int label, Class<?> screen) {
		Button tab = new Button(this);
		tab.setText(label);
		tab.setTag(new Intent(this, screen));
		tab.setOnClickListener(this);
		tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public void onClick(View tab) {
		showTab(tabs.indexOfChild(tab));
	}

	/** Starts the tab's screen the first time; later it is brought back as it was left. */
	final void showTab(int index) {
		Intent screen = (Intent) tabs.getChildAt(index).getTag();
		Window window = getLocalActivityManager().startActivity(screen.getComponent().getClassName(), screen);
		content.removeAllViews();
		content.addView(window.getDecorView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == index);
		}
		currentTab = index;
	}

	/** Back from a tab with nothing left to close: the dial pad first, then out of the app. */
	public void onChildBackPressed() {
		if (currentTab != 0) {
			showTab(0);
		} else {
			moveTaskToBack(true);
		}
	}

	/** A tapped call-log number is called back from the dial pad, as its call button does. */
	public void handleCallLogEntry(String number) {
		showTab(0);
		ITelMobileDialerGUI dialPad = (ITelMobileDialerGUI) getLocalActivityManager().getCurrentActivity();
		dialPad.input.setText(number);
		dialPad.call();
	}
}
