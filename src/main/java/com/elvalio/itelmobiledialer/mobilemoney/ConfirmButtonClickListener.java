/*
 * Handles the confirm button on the transfer confirmation page. When the server connection is up
 * it opens the fragment's password dialog; otherwise it shows a non-cancelable not-connected
 * alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class ConfirmButtonClickListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	ConfirmButtonClickListener(MoneyTransferConfirmationFragment moneytransferconfirmationfragment)
	{
		fragment = moneytransferconfirmationfragment;
	}

	@Override
	public final void onClick(View view)
	{
		boolean isLoggedIn = MoneyTransferActivity.serverConnection.isConnected();
		if (isLoggedIn)
		{
			// The input, the error text and the background are reset on every showing, so the
			// error state from a failed earlier attempt does not carry into this one.
			fragment.passwordDialog.show();
			fragment.passwordInput.setText("");
			fragment.errorMessageView.setText("");
			fragment.passwordInput.setBackgroundResource(R.drawable.edit_text_background);
		}
		else
		{
			fragment.alertDialogBuilder = (new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new TransactionDialogOkListener(fragment, true)));
			fragment.alertDialogBuilder.setCancelable(false);
			fragment.alertDialogBuilder.show();
		}
	}
}
