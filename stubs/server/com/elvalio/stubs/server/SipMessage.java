package com.elvalio.stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the operator server stand-in: one SIP message, parsed from or written to a UDP datagram.
 * Header names are kept lower-case; a request has a method, a response a status code.
 */
public final class SipMessage {

	public String method; // null for a response
	public String uri;
	public int code;
	public String reason;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public String body = "";

	public static SipMessage parse(String text) {
		SipMessage m = new SipMessage();
		int split = text.indexOf("\r\n\r\n");
		String head = split < 0 ? text : text.substring(0, split);
		m.body = split < 0 ? "" : text.substring(split + 4);
		String[] lines = head.split("\r\n");
		String[] first = lines[0].split(" ", 3);
		if (first[0].startsWith("SIP/")) {
			m.code = Integer.parseInt(first[1]);
			m.reason = first.length > 2 ? first[2] : "";
		} else {
			m.method = first[0];
			m.uri = first[1];
		}
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				m.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
			}
		}
		return m;
	}

	public String header(String name) {
		String v = headers.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	/** The user part of a header's SIP URI, e.g. From: <sip:1555@op> gives 1555. */
	public String user(String name) {
		Matcher m = Pattern.compile("sip:([^@>;]*)@").matcher(header(name));
		return m.find() ? m.group(1) : "";
	}

	/** A response to this request, with the dialog headers copied as RFC 3261 8.2.6 asks. */
	public SipMessage response(int status, String phrase) {
		SipMessage r = new SipMessage();
		r.code = status;
		r.reason = phrase;
		for (String h : new String[] {"via", "from", "to", "call-id", "cseq"}) {
			r.headers.put(h, header(h));
		}
		if (!r.headers.get("to").contains("tag=")) {
			r.headers.put("to", r.headers.get("to") + ";tag=srv" + Integer.toHexString(header("call-id").hashCode()));
		}
		return r;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(method == null ? "SIP/2.0 " + code + " " + reason : method + " " + uri + " SIP/2.0").append("\r\n");
		for (Map.Entry<String, String> e : headers.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		sb.append("content-length: ").append(body.length()).append("\r\n\r\n").append(body);
		return sb.toString();
	}
}
