package com.elvalio.itelmobiledialer.mobilemoney;

/** One entry of the server's country list. The spinner shows toString(), the name. */
final class TransactionDetail
{
	TransactionDetail(String s, String s1)
	{
		code = s;
		name = s1;
	}

	String getCode()
	{
		return code;
	}

	String getName()
	{
		return name;
	}

	@Override
	public final String toString()
	{
		return name;
	}

	private final String code, name;
}
