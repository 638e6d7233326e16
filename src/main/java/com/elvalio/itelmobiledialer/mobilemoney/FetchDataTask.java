/*
 * Background task that opens the shared server connection if needed and then sends the request
 * type and body held statically on TransactionStatusNotifier. onPreExecute first puts up a
 * progress dialog on the main thread. If the connection still can't be made, doInBackground
 * dismisses that dialog and posts ConnectionClosedProgressAlert to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class FetchDataTask extends AsyncTask
{

    final MoneyTransferActivity activity;

    private FetchDataTask(MoneyTransferActivity moneytransferactivity)
    {
        super();
        activity = moneytransferactivity;
    }

    FetchDataTask(MoneyTransferActivity moneytransferactivity, byte byte0)
    {
        this(moneytransferactivity);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
    	// Only one connection attempt is made; the second isConnected() check decides between
    	// sending and reporting failure.
    	if(!MoneyTransferActivity.serverConnection.isConnected())
        {
            MoneyTransferActivity.serverConnection.connect();
        }
        if(MoneyTransferActivity.serverConnection.isConnected())
        {
            ServerRequestSender.send(MoneyTransferActivity.serverConnection.getChannel(), TransactionStatusNotifier.requestType, TransactionStatusNotifier.requestBody);
        } else
        {
            TransactionStatusNotifier.progressDialog.dismiss();
            activity.handler.post(new ConnectionClosedProgressAlert(this));
        }
        
        return null;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        // Any dialog left from an earlier run is closed before the new one replaces the shared
        // reference, so the dialogs don't stack.
        if(TransactionStatusNotifier.progressDialog != null && TransactionStatusNotifier.progressDialog.isShowing())
        {
            TransactionStatusNotifier.progressDialog.dismiss();
        }
        TransactionStatusNotifier.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransactionStatusNotifier.progressDialog.setCancelable(true);
    }
}
