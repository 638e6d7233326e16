/*
 * Walks the More tab, whose grid of four icons opens the about, rate, invite and money transfer
 * screens. Those screens show information from the harness server and the registration status.
 * Each screen is built from the intent its icon tap started, and the status icon is compared by
 * the drawable resource it was created from. A refused re-registration flips that status to
 * inactive.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.AboutActivity;
import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;
import com.elvalio.itelmobiledialer.dialer.RateActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MorePageTest extends AppHarness {

	static int status(Activity screen) {
		// Returns the resource id of the status view's background, R.drawable.active or
		// R.drawable.inactive in these checks.
		return shadowOf(screen.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId();
	}

	static String info(Activity screen) {
		return ((TextView) screen.findViewById(R.id.info)).getText().toString();
	}

	/** Taps the More page icon at this position and builds the screen it starts. */
	Activity open(GridView grid, int position) throws Exception {
		grid.getChildAt(position).findViewById(R.id.menu_icon).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// The started intent is passed on, so the screen receives the extras the tap set.
		Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void moreOpensAboutRateInviteAndMoneyWithTheServersInfoAndTheStatus() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		server.rates.put("1", "World 0.05/min");
		// Both prefixes match the account 15550100000; the rate page shows the entry for the
		// longer one.
		server.rates.put("1555", "USA 0.01/min");
		RootActivity root = (RootActivity) mainScreen().getParent();
		ViewGroup tabs = (ViewGroup) root.findViewById(R.id.tabs);
		// The last tab is the More page.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		Activity more = root.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		// Waits until all four icons are laid out.
		waitFor(() -> grid.getChildCount() == 4);

		Activity rate = open(grid, 1);
		assertEquals(RateActivity.class, rate.getClass());
		waitFor(() -> info(rate).equals("USA 0.01/min"));
		assertEquals(R.drawable.active, status(rate));

		assertEquals(InviteFriendsActivity.class, open(grid, 2).getClass());
		grid.getChildAt(3).findViewById(R.id.menu_icon).performClick();
		// Only the started class is checked; that screen is not built.
		assertEquals(MoneyTransferActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Activity about = open(grid, 0);
		assertEquals(AboutActivity.class, about.getClass());
		// The info line gives the app name and version, then the registered account.
		assertEquals("Mobile Dialer 1.0\nAccount: 15550100000", info(about));
		assertEquals(R.drawable.active, status(about));
		// A refused re-registration turns the status off.
		server.accounts.put("15550100000", new String[] {"changed", "YOUR_OP_CODE"});
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("restart_sip_provider", ""));
		// Re-registration with the old password fails after the change, and the status drawable
		// switches to inactive.
		waitFor(() -> status(about) == R.drawable.inactive);
	}
}
