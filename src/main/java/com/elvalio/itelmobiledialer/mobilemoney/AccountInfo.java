package com.elvalio.itelmobiledialer.mobilemoney;

/** The logged-in money account, as the server's login reply gives it. */
final class AccountInfo
{
	String currency = "";
}
