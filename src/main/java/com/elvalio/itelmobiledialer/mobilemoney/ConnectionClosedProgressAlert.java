/*
 * FetchDataTask posts this through the activity's handler when connecting fails, so the
 * connection-closed message is shown on the handler's thread and not on the worker thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class ConnectionClosedProgressAlert implements Runnable
{

    ConnectionClosedProgressAlert(FetchDataTask fetchdatatask)
    {
        task = fetchdatatask;
    }

    @Override
    public final void run()
    {
        MoneyTransferActivity.showMessage(task.activity, task.activity.getString(R.string.connection_closed_alert));
    }

    final FetchDataTask task;
}
