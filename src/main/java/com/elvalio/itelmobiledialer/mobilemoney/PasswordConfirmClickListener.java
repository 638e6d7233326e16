/*
 * Handles the OK button in the password dialog. It checks the connection, compares the typed text
 * with the password stored under "password" in the "MobileDialer" preferences, and on a match
 * starts the transfer submission. A timeout is scheduled before the submit task starts, so a reply
 * that is slow to arrive still ends with a status message.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class PasswordConfirmClickListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	PasswordConfirmClickListener(MoneyTransferConfirmationFragment moneytransferconfirmationfragment)
	{
		fragment = moneytransferconfirmationfragment;
	}

	@Override
	public final void onClick(View view)
	{
		boolean isLoggedIn;
		isLoggedIn = MoneyTransferActivity.serverConnection.isConnected();
		
		if (isLoggedIn)
		{
			String s = fragment.passwordInput.getText().toString();
			String savedPassword = fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");
			// A mismatch keeps the dialog open with an error message and the error background; the
			// confirm button clears both when the dialog is reopened.
			if (s.equals(savedPassword))
			{
				fragment.passwordDialog.dismiss();
				MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
				MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
				// The flag is set before the 60000 ms (one minute) timeout is posted on the
				// fragment's handler; PasswordTimeoutRunnable clears it if the timeout fires while
				// the processing dialog is still up.
				MoneyTransferActivity.transactionInProgress = true;
				fragment.handler.postDelayed(new PasswordTimeoutRunnable(this), 60000);
				
				(new TransactionSubmitTask(fragment, (byte) 0)).execute(new Void[0]);
			}
			else
			{
				fragment.errorMessageView.setText(R.string.password_is_not_correct);
				fragment.passwordInput.setBackgroundResource(R.drawable.edit_text_background_error);
			}
		}
		else
		{
			fragment.passwordDialog.dismiss();
			fragment.alertDialogBuilder = (new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new TransactionDialogOkListener(fragment, true)));
			fragment.alertDialogBuilder.setCancelable(false);
			fragment.alertDialogBuilder.show();
		}
	}
}
