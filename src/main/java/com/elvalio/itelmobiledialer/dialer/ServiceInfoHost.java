package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * A screen that shows what the service reports: registration on "splash_intent", answers on
 * "com.elvalio.itelmobiledialer.infointent" (see DialerService).
 */
interface ServiceInfoHost {
	void onServiceInfo(Intent intent);
}
