package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** The host of the contact lists: shows a contact's details ("name", "_id"). */
public interface DetailsRequestListener {
	void showDetails(Bundle contactDetails);
}
