package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the server how the last accepted transaction stands (its id is set by
 * TransactionSubmitTask), and shows the answer when the link's reader hands it over.
 */
final class TransactionStatusNotifier implements Runnable
{

	private TransactionStatusNotifier(MoneyTransferActivity moneytransferactivity)
	{
		activity = moneytransferactivity;
	}

	static synchronized TransactionStatusNotifier getInstance(Context context)
	{
		if (instance == null || instance.activity != context)
		{
			instance = new TransactionStatusNotifier((MoneyTransferActivity) context);
		}
		return instance;
	}

	void requestStatus()
	{
		requestType = "STATUS";
		// Not the serial executor, where the submit task may still wait for its result.
		new FetchDataTask(activity, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** On the link's reader thread. */
	static synchronized void onStatus(String s)
	{
		if (instance != null)
		{
			instance.status = s;
			instance.activity.handler.post(instance);
		}
	}

	@Override
	public final void run()
	{
		progressDialog.dismiss();
		MoneyTransferActivity.showMessage(activity, status);
	}

	static String requestType, requestBody = "";
	static ProgressDialog progressDialog;
	private static TransactionStatusNotifier instance;
	final MoneyTransferActivity activity;
	private String status;
}
