package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/** OK of the transaction alerts. With the flag set it leaves the money screen; else the alert only closes. */
final class TransactionDialogOkListener implements DialogInterface.OnClickListener
{

	TransactionDialogOkListener(MoneyTransferConfirmationFragment moneytransferconfirmationfragment, boolean flag1)
	{
		fragment = moneytransferconfirmationfragment;
		flag = flag1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		if (flag && fragment.getActivity() != null)
		{
			fragment.getActivity().finish();
		}
	}

	final MoneyTransferConfirmationFragment fragment;
	final boolean flag;
}
