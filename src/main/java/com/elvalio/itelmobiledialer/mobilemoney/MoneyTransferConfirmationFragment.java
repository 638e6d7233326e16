/*
 * Fragment that shows a pending money transfer for checking before it is sent, filled from the
 * static transferInfo, confirmationInfo and serverConnection on MoneyTransferActivity.
 * onCreateView builds the page and a reusable password dialog, then wires the confirm, back and
 * dialog OK buttons to listener classes. Those listeners reach back into this fragment's
 * package-private fields: passwordDialog, passwordInput, errorMessageView, alertDialogBuilder and
 * handler. The static progressDialog is shared with those listeners and with the timeout runnable,
 * which check it and dismiss it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

public final class MoneyTransferConfirmationFragment extends Fragment {

	/**
	 * Created in onCreateView on the main thread, so runnables posted to it, such as the password
	 * timeout, run there.
	 */
	Handler handler;

		private Context context;

	private LinearLayout notificationNumberHolder;

	private LinearLayout smsCostHolder;

	private Button confirmButton;

	AlertDialog.Builder alertDialogBuilder;

	EditText passwordInput;

	private Button backButton;

	private Button okButton;

	TextView errorMessageView;

	private TextView  confirmationMessageView, countryNameView, transactionTypeView, accountTypeView, 	transactionNumberView, amountView, totalCostView, notificationNumberView, smsCostView, amountLabelView;

	Dialog passwordDialog;

	public static ProgressDialog progressDialog;

	/**
	 * Shows an indeterminate dialog with an empty title and message, then sets the real message;
	 * the new dialog replaces whatever progressDialog held.
	 */
	static void showProgress(MoneyTransferConfirmationFragment fragment, String message)
	{
		progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
		progressDialog.setMessage(message);
	}

	/**
	 * Builds a non-cancelable alert whose only button passes the flag to
	 * TransactionDialogOkListener, and keeps the builder on the fragment.
	 */
	static void showAlert(MoneyTransferConfirmationFragment fragment, String message, boolean flag)
	{
		fragment.alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new TransactionDialogOkListener(fragment, flag));
		fragment.alertDialogBuilder.setCancelable(false);
		fragment.alertDialogBuilder.show();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View myFragmentView = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);

		handler = new Handler();

		countryNameView = (TextView) myFragmentView.findViewById(R.id.country_name);
		confirmationMessageView = (TextView) myFragmentView.findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionTypeView = (TextView) myFragmentView.findViewById(R.id.transaction_type);
		accountTypeView = (TextView) myFragmentView.findViewById(R.id.account_type);
		transactionNumberView = (TextView) myFragmentView.findViewById(R.id.transaction_number);
		amountView = (TextView) myFragmentView.findViewById(R.id.amount);
		totalCostView = (TextView) myFragmentView.findViewById(R.id.total_cost);
		smsCostView = (TextView) myFragmentView.findViewById(R.id.sms_cost);
		smsCostHolder = (LinearLayout) myFragmentView.findViewById(R.id.sms_cost_holder);
		notificationNumberView = (TextView) myFragmentView.findViewById(R.id.notification_number);
		notificationNumberHolder = (LinearLayout) myFragmentView.findViewById(R.id.notification_number_holder);

		confirmButton = (Button) myFragmentView.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmButtonClickListener(this));

		backButton = (Button) myFragmentView.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonClickListener(this));

		// The dialog is built once per view and reused; ConfirmButtonClickListener clears its
		// fields before each showing.
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
		passwordDialog.setCancelable(true);
		passwordDialog.setCanceledOnTouchOutside(true);

		// These views are looked up in the dialog's content, not in the page layout.
		errorMessageView = (TextView) passwordDialog.findViewById(R.id.error_message_holder);
		passwordInput = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
		okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordConfirmClickListener(this));

		amountLabelView = (TextView) myFragmentView.findViewById(R.id.amount_label);

		transactionTypeView.setText(MoneyTransferActivity.transferInfo.transactionType);
		accountTypeView.setText(MoneyTransferActivity.transferInfo.accountType);
		transactionNumberView.setText(MoneyTransferActivity.transferInfo.transactionNumber);
		amountView.setText(MoneyTransferActivity.transferInfo.amount);
		totalCostView.setText(MoneyTransferActivity.confirmationInfo.totalCost);

		// An empty notification number hides both the number row and the SMS cost row; otherwise
		// both rows are filled.
		if (MoneyTransferActivity.transferInfo.notificationNumber.length() > 0)
		{
			notificationNumberView.setText(MoneyTransferActivity.transferInfo.notificationNumber);
			smsCostView.setText(MoneyTransferActivity.confirmationInfo.smsCost);
		}
		else
		{
			notificationNumberHolder.setVisibility(View.GONE);
			smsCostHolder.setVisibility(View.GONE);
		}

		confirmationMessageView.setText(MoneyTransferActivity.confirmationInfo.message);
		countryNameView.setText(findLabel(MoneyTransferActivity.transferInfo.countryCode));
		// With an amount label of "Amount" and an account currency of "USD", the label reads
		// "Amount (USD)".
		amountLabelView.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.serverConnection.accountInfo.currency));

		context = getActivity();

		return myFragmentView;
	}

	/**
	 * Linear search of the activity's country list. Each entry's code is turned into a string and
	 * compared with countryCode, so a code of 44 matches "44". The first match's name is returned;
	 * with no match or an empty list the result is an empty string.
	 */
	private String findLabel(String countryCode)
	{
		for (int i = 0; i < 	((MoneyTransferActivity) getActivity()).countryList.size(); i++)
		{
			if (("" + ((TransactionDetail) ((MoneyTransferActivity) getActivity()).countryList.get(i)).getCode()).equals(countryCode))
			{
				return ((TransactionDetail) ((MoneyTransferActivity) getActivity()).countryList.get(i)).getName();
			}
		}

		return "";
	}
}
