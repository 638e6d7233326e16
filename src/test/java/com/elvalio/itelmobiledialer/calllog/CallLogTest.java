/*
 * Drives the call log tab of the launched app against calls written straight into CallLogManager,
 * then reads what each row shows through the CallLogViewHolder kept as the row view's tag. open()
 * launches and switches to the tab, row() reads a laid-out row, and deleteAll() runs the edit-mode
 * steps for one page. The tests combine these to check day headers, the missed page, paging by
 * fifty, the three ways of deleting and calling back from a tap. Call times are offsets from the
 * single now of each test, so newest-first order follows from the amounts subtracted.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHarness;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;
import com.elvalio.stubs.host.ContactsStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// Tall enough for every row of a short log to be laid out.
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner.class)
public class CallLogTest extends AppHarness {

	/**
	 * Every call time and the expected date headers are computed from this one instant, so they
	 * stay consistent with each other.
	 */
	final long now = System.currentTimeMillis();
	final CallLogManager calls = CallLogManager.getInstance(app);
	/**
	 * root and log are set by open() and read by the tests after it, so open() must run first.
	 */
	RootActivity root;
	CallLogActivity log;

	/** Launches the app as LaunchTest does and opens the call log tab once its rows are in. */
	ListView open() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		// The dial pad sits inside the tab host RootActivity, whose tab strip and
		// LocalActivityManager lead to the call log.
		root = (RootActivity) mainScreen().getParent();
		((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(1).performClick();
		// After the click on the second tab, the current local activity is the call log.
		log = (CallLogActivity) root.getLocalActivityManager().getCurrentActivity();
		// The pager makes its pages when it is first laid out.
		waitFor(() -> log.callLogFragment.listView != null && log.callLogFragment.listView.getChildCount() > 0);
		return log.callLogFragment.listView;
	}

	/**
	 * Only laid-out rows have a child view, so i must be below getChildCount(); the tall screen
	 * qualifier keeps short logs fully laid out.
	 */
	static CallLogViewHolder row(ListView list, int i) {
		return (CallLogViewHolder) list.getChildAt(i).getTag();
	}

	/** The delete button starts edit mode; select-all, then take action. */
	void deleteAll(View selectAll) {
		// Edit mode has to be on before select-all and take action do anything; take_action is
		// looked up beside the given select-all box, so it belongs to that box's page.
		log.findViewById(R.id.delete_call_log).performClick();
		selectAll.performClick();
		((View) selectAll.getParent()).findViewById(R.id.take_action).performClick();
	}

	@Test
	public void listsCallsUnderDayHeadersAndMissedOnesOnTheirPage() throws Exception {
		ContactsStandIn.register();
		ContactsStandIn.addContact("Ada", false, null, "15550100001");
		// Only the type 2 call is later expected on the missed page. Durations in seconds show as
		// mm:ss under an hour (65 gives 01:05) and as h:mm:ss above (3725 gives 1:02:05).
		calls.addCall("15550100001", 0, now, 65);
		calls.addCall("15550100002", 2, now - 1, 0);
		calls.addCall("15550100003", 1, now - 86400000, 3725);
		calls.addCall("15550100004", 3, now - 4 * 86400000, 0);
		ListView list = open();
		// Headers older than yesterday use this date format, taken at the same offset as the
		// fourth call.
		String old = new SimpleDateFormat("dd, MMM yyyy").format(now - 4 * 86400000);
		// A call with no contact shows its number as the name and "Unknown" as the number; a
		// header appears only on the first row of a day, so today's second row has none.
		String[] shown = { "Today Ada 15550100001 01:05", "15550100002 Unknown 00:00",
				"Yesterday 15550100003 Unknown 1:02:05", old + " 15550100004 Unknown " };
		for (int i = 0; i < 4; i++) {
			CallLogViewHolder h = row(list, i);
			// A hidden header adds nothing, so such a row starts with the name.
			String header = h.headerSpec.getVisibility() == View.VISIBLE ? h.headerText.getText() + " " : "";
			assertEquals(shown[i], header + h.nameText.getText() + " " + h.numberText.getText() + " " + h.durationText.getText());
		}

		// middleTab opens the missed page, whose list is filled separately after the click.
		log.middleTab.performClick();
		ListView missed = log.missedCallLogFragment.listView;
		waitFor(() -> missed.getChildCount() == 1);
		assertEquals("15550100002", row(missed, 0).nameText.getText().toString());
	}

	@Test
	public void reachingTheLastRowLoadsTheNextFiftyUntilNoneAreLeft() throws Exception {
		// 120 calls one millisecond apart, newest first, so 15550101000 heads the list and
		// 15550101119 ends it.
		for (int i = 0; i < 120; i++) {
			calls.addCall("" + (15550101000L + i), 1, now - i, i);
		}
		ListView list = open();
		int last = 0;
		// Each pass waits for the adapter to reach the next page size and then scrolls to its last
		// row, which asks for the next page: 50, then 100, then the remaining 20.
		for (int rows : new int[] { 50, 100, 120 }) {
			// The lambda needs an effectively final copy; seen is the row selected in the pass
			// before, which the new page must keep in view.
			int seen = last;
			// A new page keeps the place the list was scrolled to.
			waitFor(() -> list.getAdapter().getCount() == rows && list.getLastVisiblePosition() >= seen);
			list.setSelection(last = rows - 1);
			waitFor(() -> list.getLastVisiblePosition() >= rows - 1);
		}
		// No more rows: paging stops.
		waitFor(() -> log.callLogFragment.countUnchanged);
		assertEquals(120, list.getAdapter().getCount());
		// The last laid-out row is the oldest call, offset 119.
		assertEquals("15550101119", row(list, list.getChildCount() - 1).nameText.getText().toString());
	}

	@Test
	public void deletesByContextMenuCheckedRowsAndSelectAll() throws Exception {
		for (int i = 0; i < 6; i++) {
			// Types cycle 0, 1, 2, so 15550100002 and 15550100005 are the type 2 calls the missed
			// page holds.
			calls.addCall("1555010000" + i, i % 3, now - i, 10);
		}
		ListView list = open();
		// Long-pressing the second row (15550100001) opens a menu whose first item removes it,
		// leaving five rows with 15550100002 moved up to index 1.
		row(list, 1).logItem.performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(null, 0, 0);
		waitFor(() -> list.getChildCount() == 5 && row(list, 1).nameText.getText().toString().equals("15550100002"));

		// In edit mode a tap checks the row.
		log.findViewById(R.id.delete_call_log).performClick();
		// Select boxes appear only once edit mode has redrawn the rows.
		waitFor(() -> row(list, 0).selectBox.getVisibility() == View.VISIBLE);
		// Ticks 15550100000 and then 15550100003; take action removes both and leaves three rows.
		row(list, 0).logItem.performClick();
		row(list, 2).logItem.performClick();
		log.findViewById(R.id.take_action).performClick();
		waitFor(() -> list.getChildCount() == 3);
		String left = "";
		for (int i = 0; i < 3; i++) {
			left += row(list, i).nameText.getText() + " ";
		}
		assertEquals("15550100002 15550100004 15550100005 ", left);

		log.middleTab.performClick();
		// Select-all on the missed page removes 15550100002 and 15550100005 from the log itself,
		// so the all page drops to its one remaining row, 15550100004.
		deleteAll(log.missedCallLogFragment.selectAllBox);
		waitFor(() -> list.getAdapter().getCount() == 1 && log.missedCallLogFragment.adapter.getCount() == 0);
		log.leftTab.performClick();
		// On the all page only that last call is left to delete.
		deleteAll(log.callLogFragment.selectAllBox);
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void deletesOnlyTheRowsStillTicked() throws Exception {
		for (int i = 0; i < 6; i++) {
			// The first four calls are type 2, so the missed page lists 15550100000 to 15550100003
			// while the all page has six.
			calls.addCall("1555010000" + i, i < 4 ? 2 : 0, now - i, 10);
		}
		ListView list = open();
		// The same delete button toggles edit mode on and off for whichever page is shown.
		View delete = log.findViewById(R.id.delete_call_log);
		log.middleTab.performClick();
		MissedCallLogFragment page = log.missedCallLogFragment;
		ListView missed = page.listView;
		// This take_action is the missed page's own, found beside that page's select-all box.
		View takeAction = ((View) page.selectAllBox.getParent()).findViewById(R.id.take_action);
		waitFor(() -> missed.getChildCount() == 4);

		// A tick made before leaving edit mode is gone when it starts again.
		delete.performClick();
		waitFor(() -> row(missed, 0).selectBox.getVisibility() == View.VISIBLE);
		row(missed, 0).logItem.performClick();
		delete.performClick();
		waitFor(() -> row(missed, 0).selectBox.getVisibility() == View.GONE);
		delete.performClick();
		waitFor(() -> row(missed, 0).selectBox.getVisibility() == View.VISIBLE);
		// Only the new tick on 15550100001 is deleted; the tick on row 0 made before edit mode was
		// left is gone, as the assert on 15550100000 shows.
		row(missed, 1).logItem.performClick();
		takeAction.performClick();
		waitFor(() -> missed.getChildCount() == 3);
		assertEquals("15550100000", row(missed, 0).nameText.getText().toString());

		// A row unticked after select-all stays, on both pages.
		delete.performClick();
		page.selectAllBox.performClick();
		waitFor(() -> row(missed, 0).selectBox.isChecked());
		// Unticking 15550100000 after select-all keeps it, while 15550100002 and 15550100003 go;
		// the all page drops from five rows to three (00, 04, 05).
		row(missed, 0).logItem.performClick();
		takeAction.performClick();
		waitFor(() -> missed.getChildCount() == 1 && list.getAdapter().getCount() == 3);
		assertEquals("15550100000", row(missed, 0).nameText.getText().toString());
		log.leftTab.performClick();
		waitFor(() -> list.getChildCount() == 3);
		delete.performClick();
		log.callLogFragment.selectAllBox.performClick();
		waitFor(() -> row(list, 0).selectBox.isChecked());
		// The same on the all page: unticking the first row leaves only 15550100000.
		row(list, 0).logItem.performClick();
		((View) log.callLogFragment.selectAllBox.getParent()).findViewById(R.id.take_action).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("15550100000", row(list, 0).nameText.getText().toString());
	}

	@Test
	public void aTapCallsTheNumberBackFromTheDialPad() throws Exception {
		calls.addCall("15550100007", 2, now, 0);
		List<String> placed = new ArrayList<>();
		// The receiver records the number each broadcast carries in its "startcall" extra.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				placed.add(intent.getStringExtra("startcall"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		ListView list = open();
		// One tap both broadcasts the call and fills the dial pad input, which is then the current
		// tab activity.
		row(list, 0).logItem.performClick();
		waitFor(() -> placed.size() == 1);
		TextView input = (TextView) root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.input);
		assertEquals("15550100007", input.getText().toString());

		// Clearing the input lets the last assert prove the missed page tap writes the number
		// again.
		input.setText("");
		((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(1).performClick();
		log.middleTab.performClick();
		waitFor(() -> log.missedCallLogFragment.listView.getChildCount() == 1);
		row(log.missedCallLogFragment.listView, 0).logItem.performClick();
		waitFor(() -> placed.size() == 2);
		assertEquals(List.of("15550100007", "15550100007"), placed);
		assertEquals("15550100007", input.getText().toString());
	}
}
