/*
 * Shows a short connection-closed toast using the password page owner's activity as its context;
 * as a Runnable it can be posted to a main-thread handler by code running elsewhere.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class RetryConnectionClosedToast implements Runnable
{

    RetryConnectionClosedToast(PasswordPageOwner passwordpageowner)
    {
        owner = passwordpageowner;
    }

    @Override
    public final void run()
    {
        Toast.makeText(owner.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }

    final PasswordPageOwner owner;
}
