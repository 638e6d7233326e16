/*
 * Runs on the fragment's handler one minute after a password is accepted. It acts only if the
 * processing dialog is still showing. In that case it replaces the dialog with a non-cancelable
 * "still processing, check later" alert, clears the in-progress flag and asks
 * TransactionStatusNotifier to request the transaction status.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class PasswordTimeoutRunnable implements Runnable {

	final PasswordConfirmClickListener okClickListener;

	PasswordTimeoutRunnable(PasswordConfirmClickListener passwordconfirmlistener)
	{
		okClickListener = passwordconfirmlistener;
	}

	@Override
	public final void run()
	{
		// If the dialog was already dismissed or was never shown, the timeout does nothing.
		if ((MoneyTransferConfirmationFragment.progressDialog != null) && MoneyTransferConfirmationFragment.progressDialog.isShowing())
		{
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			PasswordConfirmClickListener passwordconfirmclicklistener = okClickListener;
			AlertDialog.Builder alertdialog = new AlertDialog.Builder(okClickListener.fragment.getActivity()).setMessage(okClickListener.fragment.getString(R.string.your_transaction_is_processing_check_status_later)).setPositiveButton(
					android.R.string.yes, new TransactionDialogOkListener(okClickListener.fragment, false));
			
			passwordconfirmclicklistener.fragment.alertDialogBuilder = alertdialog;
			passwordconfirmclicklistener.fragment.alertDialogBuilder.setCancelable(false);
			passwordconfirmclicklistener.fragment.alertDialogBuilder.show();
			MoneyTransferActivity.transactionInProgress = false;
			TransactionStatusNotifier.getInstance(okClickListener.fragment.getActivity()).requestStatus();
		}
	}
}
