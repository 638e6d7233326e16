package com.elvalio.itelmobiledialer.calllog;

/** A missed-call row: the call log row's views and the number the row calls back. */
final class ContactViewHolder extends CallLogViewHolder {
	String number;
}
