package com.elvalio.itelmobiledialer.mobilemoney;

/** The server's quote for the pending transfer. */
final class ConfirmationInfo
{
	String totalCost = "", smsCost = "", message = "";
}
