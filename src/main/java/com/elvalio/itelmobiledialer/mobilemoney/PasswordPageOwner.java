package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Logs in to the money server with the saved account and password, then loads the country list.
 * When the server cannot be reached, RetryConnectionClosedToast says so.
 */
final class PasswordPageOwner extends AsyncTask<Void, Void, ArrayList<TransactionDetail>>
{

	PasswordPageOwner(MoneyTransferActivity moneytransferactivity)
	{
		activity = moneytransferactivity;
	}

	@Override
	protected final ArrayList<TransactionDetail> doInBackground(Void avoid[])
	{
		MoneyTransferActivity.serverConnection.connect();
		// "COUNTRIES code:name;code:name..."
		String reply = MoneyTransferActivity.serverConnection.request("COUNTRIES", "");
		if (reply == null || !reply.startsWith("COUNTRIES "))
		{
			activity.handler.post(new RetryConnectionClosedToast(this));
			return null;
		}
		ArrayList<TransactionDetail> list = new ArrayList<TransactionDetail>();
		for (String s : reply.substring(10).split(";"))
		{
			String as[] = s.split(":", 2);
			list.add(new TransactionDetail(as[0], as[1]));
		}
		return list;
	}

	@Override
	protected final void onPostExecute(ArrayList<TransactionDetail> list)
	{
		if (list != null)
		{
			activity.showCountries(list);
		}
	}

	final MoneyTransferActivity activity;
}
