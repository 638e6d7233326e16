/*
 * Runs the transfer flow on one screen. onCreate sets up the shared statics and starts
 * PasswordPageOwner, which logs in and fills the country spinner. Next copies the form into
 * transferInfo and starts ConfirmationPageOwner, whose quote calls showConfirmationPage. Back pops
 * that page and reshows the form, and onDestroy closes the link. Each creation replaces the
 * statics, so anything pending from an earlier instance is dropped.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * The money-transfer screen: the transfer form, then the confirmation page over it. The link and
 * the pending transfer are static, shared with the page, its listeners and the tasks.
 */
public class MoneyTransferActivity extends FragmentActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.money_transfer_layout);
		// Created on the UI thread, so the runnables the background tasks post here, such as the
		// toasts and the status notifier, run on it.
		handler = new Handler();
		findViewById(R.id.next_button).setOnClickListener(this);
		transferInfo = new TransferInfo();
		confirmationInfo = new ConfirmationInfo();
		serverConnection = new MoneyServerConnection(this);
		// connect() blocks, so the login and the country request run in the task's background
		// step.
		new PasswordPageOwner(this).execute(new Void[0]);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// close() clears connected and the reply queue, so a task still waiting in nextReply stops
		// polling and gets null.
		serverConnection.close();
	}

	/** Next: the form goes into transferInfo, and the server is asked for a quote. */
	@Override
	public void onClick(View view)
	{
		transferInfo.transactionType = ((Spinner) findViewById(R.id.transaction_type_spinner)).getSelectedItem().toString();
		transferInfo.accountType = ((Spinner) findViewById(R.id.account_type_spinner)).getSelectedItem().toString();
		Object country = ((Spinner) findViewById(R.id.country_spinner)).getSelectedItem();
		// The spinner has no selection until the country list has loaded; the request then carries
		// an empty code.
		transferInfo.countryCode = country == null ? "" : ((TransactionDetail) country).getCode();
		transferInfo.transactionNumber = text(R.id.transaction_number_input);
		transferInfo.amount = text(R.id.amount_input);
		transferInfo.notificationNumber = text(R.id.notification_number_input);
		new ConfirmationPageOwner(this).execute(new Void[0]);
	}

	private String text(int id)
	{
		// Trimmed, so a field with only spaces is sent as empty.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	void showCountries(List<TransactionDetail> list)
	{
		countryList = list;
		((Spinner) findViewById(R.id.country_spinner)).setAdapter(new ArrayAdapter<TransactionDetail>(this, android.R.layout.simple_spinner_dropdown_item, list));
	}

	void showConfirmationPage()
	{
		findViewById(R.id.money_transfer_form).setVisibility(View.GONE);
		// The form is hidden, not removed. The back-stack entry lets back pop the page instead of
		// finishing the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.money_transfer_container, new MoneyTransferConfirmationFragment(), "confirmation").addToBackStack(null).commit();
	}

	/** Pops the confirmation page, and the form shows again. */
	@Override
	public void onBackPressed()
	{
		// With the page on the stack, super pops it. With no entry, super finishes the activity.
		// The form is made visible in both cases.
		super.onBackPressed();
		findViewById(R.id.money_transfer_form).setVisibility(View.VISIBLE);
	}

	static void showMessage(Context context, String s)
	{
		// A null listener means OK only closes the dialog.
		new AlertDialog.Builder(context).setMessage(s).setPositiveButton(android.R.string.ok, null).show();
	}

	static MoneyServerConnection serverConnection;
	static TransferInfo transferInfo;
	static ConfirmationInfo confirmationInfo;
	static boolean transactionInProgress;
	Handler handler;
	List countryList = new ArrayList();
}
