package com.elvalio.stubs.server;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the operator server stand-in: the operator's sign-in service and its SMS sender. A
 * MESSAGE from a number to sip:signup@operatorCode with body "signup" gives the number a random
 * PIN, sent by SMS from "ITEL" (smsOutbox), answer 202. Body "pin PIN": the right PIN makes the
 * number an account of the registrar with the PIN as password, answer 200 (again if repeated);
 * anything else 403.
 */
public final class SignupService {

	/** Every SMS sent: {to, from, text}. */
	public final List<String[]> smsOutbox = new CopyOnWriteArrayList<String[]>();
	final Map<String, String> pins = new ConcurrentHashMap<String, String>();
	private final OperatorServer server;

	SignupService(OperatorServer operatorServer) {
		server = operatorServer;
	}

	void handle(SipMessage m, InetSocketAddress from) throws Exception {
		String number = m.user("from");
		String domain = m.uri.substring(m.uri.indexOf('@') + 1);
		String[] words = m.body.trim().split(" ");
		int code = 403;
		if (words[0].equals("signup") && number.matches("\\d+") && !server.accounts.containsKey(number)
				&& server.operatorCodes().contains(domain)) {
			String pin = String.valueOf(1000 + new SecureRandom().nextInt(9000));
			pins.put(number, pin);
			smsOutbox.add(new String[] {number, "ITEL", pin});
			code = 202;
		} else if (words[0].equals("pin") && words.length == 2 && words[1].equals(pins.get(number))) {
			server.accounts.put(number, new String[] {words[1], domain});
			code = 200;
		}
		server.send(m.response(code, code == 200 ? "OK" : code == 202 ? "Accepted" : "Forbidden"), from);
	}
}
