package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvalio.itelmobiledialer.AppHarness;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppHarness {

	static final String NUMBER = "15550123456";
	String pin;

	/** From the launcher, with an account the server does not know, until the PIN SMS is sent. */
	private SignupActivity signUp() throws Exception {
		shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
		launch("15550199999 secret YOUR_OP_CODE");
		// The unknown account makes the app start SignupActivity; that intent is built into a real
		// activity here.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		signup.input.setText(NUMBER);
		signup.button.performClick();
		waitFor(() -> signup.pinEntry);
		// Each outbox entry holds the number, the sender name and the PIN, in that order.
		String[] sms = server.signup.smsOutbox.get(0);
		assertEquals(NUMBER + " ITEL", sms[0] + " " + sms[1]);
		pin = sms[2];
		return signup;
	}

	private void assertRegisteredAsTheNewAccount(SignupActivity signup) throws Exception {
		mainScreen();
		assertTrue(signup.isFinishing());
		waitFor(() -> server.bindings.containsKey(NUMBER));
		// The new account's password is the PIN itself.
		assertEquals(pin, app.getSharedPreferences("MobileDialer", 0).getString("password", ""));
	}

	@Test
	public void typedPinMakesTheAccountAndOpensTheMainScreen() throws Exception {
		SignupActivity signup = signUp();
		signup.input.setText(pin);
		signup.button.performClick();
		assertRegisteredAsTheNewAccount(signup);
	}

	@Test
	public void wrongPinShowsInvalidPasswordAndAllowsAnotherTry() throws Exception {
		SignupActivity signup = signUp();
		// A leading "0" makes a PIN that cannot match.
		signup.input.setText("0" + pin);
		signup.button.performClick();
		waitFor(() -> signup.pinTimer != null && !signup.pinVerificationPending);
		// "failed" is reported at the timer's next tick
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
		assertTrue(signup.button.isEnabled());
	}

	@Test
	public void pinSmsFromTheSignupSenderIsVerifiedOthersIgnored() throws Exception {
		SignupActivity signup = signUp();
		// A sender other than the sign-up token is ignored, so no PIN check and no timer start.
		app.sendBroadcast(smsReceived("BANK", pin));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(signup.pinTimer);

		app.sendBroadcast(smsReceived(app.getString(R.string.signup_sms_token), pin));
		assertRegisteredAsTheNewAccount(signup);
	}

	/** The host's SMS_RECEIVED: one GSM SMS-DELIVER PDU from an alphanumeric sender, 7-bit text. */
	static Intent smsReceived(String from, String text) {
		byte[] oa = septets(from);
		byte[] ud = septets(text);
		// The address goes from index 4, nine zero bytes follow, the text length sits at 13 +
		// oa.length and the text right after it.
		byte[] pdu = new byte[14 + oa.length + ud.length]; // PID, DCS, time stamp: zeros
		pdu[1] = 0x04;
		// Address length in semi-octets: "BANK" is 4 × 7 = 28 bits, and (28 + 3) / 4 = 7.
		pdu[2] = (byte) ((from.length() * 7 + 3) / 4);
		pdu[3] = (byte) 0xD0;
		System.arraycopy(oa, 0, pdu, 4, oa.length);
		// The length counts septets, one per character.
		pdu[13 + oa.length] = (byte) text.length();
		System.arraycopy(ud, 0, pdu, 14 + oa.length, ud.length);
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu});
	}

	static byte[] septets(String s) {
		// One spare byte lets the last character spill into out[bit / 8 + 1] without going out of
		// bounds; copyOf trims it off.
		byte[] out = new byte[(s.length() * 7 + 7) / 8 + 1];
		for (int c = 0; c < s.length(); c++) {
			int bit = c * 7;
			// Each character's 7 bits are shifted to its bit offset and anything above the byte
			// goes into the next one; for c = 1, bit = 7, so one bit lands in out[0] and six in
			// out[1].
			int v = (s.charAt(c) & 0x7f) << (bit % 8);
			out[bit / 8] |= (byte) v;
			out[bit / 8 + 1] |= (byte) (v >> 8);
		}
		return java.util.Arrays.copyOf(out, (s.length() * 7 + 7) / 8);
	}
}
