package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Asks the server to quote the filled transfer. A quote fills confirmationInfo and opens the
 * confirmation page; a refusal is shown; a closed link gets ConnectionClosedToast.
 */
final class ConfirmationPageOwner extends AsyncTask<Void, Void, String>
{

	ConfirmationPageOwner(MoneyTransferActivity moneytransferactivity)
	{
		activity = moneytransferactivity;
	}

	@Override
	protected final String doInBackground(Void avoid[])
	{
		String reply = MoneyTransferActivity.serverConnection.request("QUOTE", MoneyTransferActivity.transferInfo.toRequest());
		if (reply == null)
		{
			activity.handler.post(new ConnectionClosedToast(this));
		}
		return reply;
	}

	@Override
	protected final void onPostExecute(String s)
	{
		if (s == null)
		{
			return;
		}
		// "QUOTE totalCost|smsCost|message", or "ERR message".
		String as[] = s.substring(s.indexOf(' ') + 1).split("\\|", 3);
		if (as.length < 3)
		{
			MoneyTransferActivity.showMessage(activity, as[0]);
			return;
		}
		MoneyTransferActivity.confirmationInfo.totalCost = as[0];
		MoneyTransferActivity.confirmationInfo.smsCost = as[1];
		MoneyTransferActivity.confirmationInfo.message = as[2];
		activity.showConfirmationPage();
	}

	final MoneyTransferActivity activity;
}
