package com.elvalio.itelmobiledialer;

import com.elvalio.stubs.server.SipMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The other user in chat tests: a plain SIP UDP client that registers with the server stand-in,
 * sends MESSAGEs, and answers every MESSAGE it gets with 200 and keeps it in `received`.
 */
public class ChatPeer implements Runnable {
	public final String number;
	public final BlockingQueue<SipMessage> received = new LinkedBlockingQueue<SipMessage>();
	private final BlockingQueue<SipMessage> answers = new LinkedBlockingQueue<SipMessage>();
	private final DatagramSocket socket;
	private final InetSocketAddress server;
	private final String domain;

	public ChatPeer(int serverPort, String number, String password, String domain) throws Exception {
		this.number = number;
		this.domain = domain;
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		server = new InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort);
		Thread thread = new Thread(this, "ChatPeer " + number);
		thread.setDaemon(true);
		thread.start();
		SipMessage register = request("REGISTER", "sip:" + domain, number);
		String auth = exchange(register).header("www-authenticate");
		Matcher nonce = Pattern.compile("nonce=\"([^\"]*)").matcher(auth);
		nonce.find();
		String response = md5(md5(number + ":" + domain + ":" + password) + ":" + nonce.group(1) + ":" + md5("REGISTER:sip:" + domain));
		register.headers.put("cseq", "2 REGISTER");
		register.headers.put("authorization", "Digest username=\"" + number + "\", realm=\"" + domain + "\", nonce=\""
				+ nonce.group(1) + "\", uri=\"sip:" + domain + "\", response=\"" + response + "\"");
		if (exchange(register).code != 200) {
			throw new IllegalStateException("peer " + number + " not registered");
		}
	}

	/** Sends a MESSAGE to a number (or group id) with "name: value" headers; returns the answer. */
	public SipMessage send(String to, String body, String... headers) throws Exception {
		SipMessage m = request("MESSAGE", "sip:" + to + "@" + domain, to);
		for (String h : headers) {
			m.headers.put(h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
		}
		m.body = body;
		return exchange(m);
	}

	/** Any other request to to@domain, e.g. a presence fetch or PUBLISH; returns the answer. */
	public SipMessage ask(String method, String to, String body) throws Exception {
		SipMessage m = request(method, "sip:" + to + "@" + domain, to);
		m.body = body;
		return exchange(m);
	}

	public void close() {
		socket.close();
	}

	private SipMessage request(String method, String uri, String to) {
		SipMessage m = new SipMessage();
		m.method = method;
		m.uri = uri;
		m.headers.put("via", "SIP/2.0/UDP 127.0.0.1:" + socket.getLocalPort());
		m.headers.put("from", "<sip:" + number + "@" + domain + ">;tag=peer");
		m.headers.put("to", "<sip:" + to + "@" + domain + ">");
		m.headers.put("call-id", UUID.randomUUID().toString());
		m.headers.put("cseq", "1 " + method);
		return m;
	}

	private SipMessage exchange(SipMessage m) throws Exception {
		byte[] b = m.toString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length, server));
		SipMessage answer = answers.poll(5, TimeUnit.SECONDS);
		if (answer == null) {
			throw new AssertionError("no answer to " + m.method);
		}
		return answer;
	}

	@Override
	public void run() {
		byte[] buf = new byte[65507];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				SipMessage m = SipMessage.parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				if (m.method == null) {
					answers.add(m);
				} else {
					byte[] ok = m.response(200, "OK").toString().getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
					received.add(m);
				}
			}
			catch (Exception closed) {
				return;
			}
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
