package com.elvalio.itelmobiledialer.mobilemoney;

/** The transfer the user filled in. No field is null: the confirmation page reads their lengths. */
final class TransferInfo
{
	/** The quote and transfer request body, fields split by '|'. */
	final String toRequest()
	{
		return transactionType + "|" + accountType + "|" + transactionNumber + "|" + amount + "|" + countryCode + "|" + notificationNumber;
	}

	String transactionType = "", accountType = "", transactionNumber = "", amount = "", notificationNumber = "", countryCode = "";
}
