package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

/**
 * More tab of RootActivity: a grid of square cells, one for each screen no other tab reaches.
 */
public class MorePageActivity extends Activity {

	static final int COLUMNS = 3;
	// The side of a cell in px: a third of the screen width.
	int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		// One line an item, in the order shown.
		items.add(new MenuItem2(R.drawable.icon, R.string.about, AboutActivity.class));
		items.add(new MenuItem2(R.drawable.lbl_call, R.string.rate, RateActivity.class));
		items.add(new MenuItem2(R.drawable.lbl_add, R.string.invite_friends, InviteFriendsActivity.class));
		items.add(new MenuItem2(R.drawable.lbl_send, R.string.money_transfer, MoneyTransferActivity.class));
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new MoreMenuAdapter(this, items));
		setContentView(grid);
	}
}
