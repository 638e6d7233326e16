package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Submits the confirmed transfer. The server answers "ACCEPTED id", then "DONE message" when the
 * money is through, or "FAILED message".
 */
final class TransactionSubmitTask extends AsyncTask<Void, String, String>
{

	TransactionSubmitTask(MoneyTransferConfirmationFragment moneytransferconfirmationfragment, byte byte0)
	{
		fragment = moneytransferconfirmationfragment;
	}

	@Override
	protected final String doInBackground(Void avoid[])
	{
		String reply = MoneyTransferActivity.serverConnection.request("TRANSFER", MoneyTransferActivity.transferInfo.toRequest());
		if (reply != null && reply.startsWith("ACCEPTED "))
		{
			// A status request now asks about this transaction.
			TransactionStatusNotifier.requestBody = reply.substring(9);
			publishProgress(TransactionStatusNotifier.requestBody);
			reply = MoneyTransferActivity.serverConnection.nextReply();
		}
		return reply;
	}

	@Override
	protected final void onProgressUpdate(String as[])
	{
		// Still a showing dialog, so the timeout runnable can tell no result came.
		if (MoneyTransferConfirmationFragment.progressDialog.isShowing())
		{
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			MoneyTransferConfirmationFragment.showProgress(fragment, fragment.getString(R.string.your_transaction_is_processing) + " " + as[0]);
		}
	}

	@Override
	protected final void onPostExecute(String s)
	{
		MoneyTransferActivity.transactionInProgress = false;
		MoneyTransferConfirmationFragment.progressDialog.dismiss();
		if (fragment.getActivity() != null)
		{
			// A transfer done or a lost link leave the screen on OK; a refused one stays to be changed.
			boolean leave = s == null || s.startsWith("DONE ");
			MoneyTransferConfirmationFragment.showAlert(fragment, s == null ? fragment.getString(R.string.connection_closed_alert) : s.substring(s.indexOf(' ') + 1), leave);
		}
	}

	final MoneyTransferConfirmationFragment fragment;
}
