/*
 * Sends the confirmation page's back button to its activity's onBackPressed, which pops the page
 * off the back stack and shows the transfer form again.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/** Back from the confirmation page to the transfer form. */
final class BackButtonClickListener implements View.OnClickListener
{

	BackButtonClickListener(MoneyTransferConfirmationFragment moneytransferconfirmationfragment)
	{
		fragment = moneytransferconfirmationfragment;
	}

	@Override
	public final void onClick(View view)
	{
		fragment.getActivity().onBackPressed();
	}

	final MoneyTransferConfirmationFragment fragment;
}
