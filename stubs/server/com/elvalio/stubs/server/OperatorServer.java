package com.elvalio.stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the operator's SIP server, which cannot be had here. Plain Java: SIP over UDP on
 * loopback, on the port it is given (0 picks a free one, see getPort()). One thread reads the
 * socket and dispatch() hands each request on by method; later parts (calls, MESSAGE, presence)
 * add their branch there and use the bindings to reach registered users.
 *
 * Registrar: the accounts file has lines "number password operatorCode". The operator code is
 * the SIP domain and digest realm. Answers to REGISTER:
 * 404 unknown operator code, 604 unknown number, 401 digest challenge, 403 wrong password,
 * 200 with Expires, X-Features and X-Profile-Picture-Url (when set).
 *
 * SMS gateway: MESSAGE to sip:sms@domain with the number in X-Sms-To, from a registered phone, is
 * recorded in smsSent {from, to, text} (where the real one hands it to the phone network); 484 when
 * the number is not one. Rates: OPTIONS to sip:rates@domain is answered with the text of the rates
 * entry whose prefix is the longest one the caller's number starts with, 404 when none does.
 * Messages: a MESSAGE from a registered user goes on to the user in its To (404 when not
 * registered) and is answered 200 once relayed; with X-File-Name its body is the file, base64.
 * Groups: X-Group-Action create (body "name\nnumbers;..."; the 200 carries X-Group-Id), add and
 * remove (body numbers; owner only, or a member removing itself), rename (body the name); after
 * each, every member old and new gets a MESSAGE with X-Group-Action: info, X-Group-Id,
 * X-Group-Name, X-Group-Owner and the members as body. A MESSAGE with X-Group-Id alone goes to
 * every other registered member.
 * Presence: a registered user's PUBLISH to its own URI (body "state note") is kept in presence;
 * every registered user that fetched that number gets a NOTIFY with its fetch answered anew.
 *
 * Start: java com.elvalio.stubs.server.OperatorServer PORT ACCOUNTS_FILE
 */
public class OperatorServer implements Runnable {

	/** number -> {password, operatorCode} */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	/** number -> where its phone listens (the source of its last REGISTER) */
	public final Map<String, InetSocketAddress> bindings = new ConcurrentHashMap<String, InetSocketAddress>();
	public String features = "IM,FILE_TRANSFER";
	public String profilePictureBaseUrl = "";
	/** The sign-in service and its SMS sender (MESSAGE to sip:signup@operatorCode). */
	public final SignupService signup = new SignupService(this);
	/** number prefix -> the rate text the phone shows */
	public final Map<String, String> rates = new ConcurrentHashMap<String, String>();
	public final java.util.List<String[]> smsSent = new java.util.concurrent.CopyOnWriteArrayList<String[]>();

	private final Set<String> nonces = ConcurrentHashMap.newKeySet();
	private final DatagramSocket socket;
	private final Thread thread = new Thread(this, "OperatorServer");

	public OperatorServer(int port, File accountsFile) throws IOException {
		for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3) {
				accounts.put(f[0], new String[] {f[1], f[2]});
			}
		}
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public OperatorServer start() {
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[65507];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				SipMessage m = SipMessage.parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				dispatch(m, (InetSocketAddress) p.getSocketAddress());
			}
			catch (SocketException closed) {
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** One branch per method; responses (method null) are for the routing parts to come. */
	protected void dispatch(SipMessage m, InetSocketAddress from) throws Exception {
		if ("REGISTER".equals(m.method)) {
			register(m, from);
		} else if ("MESSAGE".equals(m.method) && m.uri.startsWith("sip:signup@")) {
			signup.handle(m, from);
		} else if (("MESSAGE".equals(m.method) && m.uri.startsWith("sip:sms@"))
				|| ("OPTIONS".equals(m.method) && m.uri.startsWith("sip:rates@"))) {
			gatewayRequest(m, from);
		} else if (m.method == null ? calls.containsKey(m.header("call-id")) : CALL_METHODS.contains(m.method)) {
			routeCall(m, from);
		} else if ("SUBSCRIBE".equals(m.method)) {
			presence(m, from);
		} else if ("MESSAGE".equals(m.method)) {
			message(m, from);
		} else if ("PUBLISH".equals(m.method)) {
			publish(m, from);
		} else if (m.method != null) {
			send(m.response(501, "Not Implemented"), from);
		}
	}

	void register(SipMessage m, InetSocketAddress from) throws Exception {
		String domain = m.uri.substring(m.uri.indexOf(':') + 1);
		String user = m.user("from");
		String[] account = accounts.get(user);
		if (!operatorCodes().contains(domain)) {
			send(m.response(404, "Unknown Operator Code"), from);
			return;
		}
		if (account == null || !account[1].equals(domain)) {
			send(m.response(604, "Unknown Account"), from);
			return;
		}
		String auth = m.header("authorization");
		String nonce = param(auth, "nonce");
		if (!nonces.contains(nonce)) {
			nonce = UUID.randomUUID().toString();
			nonces.add(nonce);
			SipMessage r = m.response(401, "Unauthorized");
			r.headers.put("www-authenticate", "Digest realm=\"" + domain + "\", nonce=\"" + nonce + "\", algorithm=MD5");
			send(r, from);
			return;
		}
		String expected = md5(md5(user + ":" + domain + ":" + account[0]) + ":" + nonce + ":"
				+ md5(m.method + ":" + param(auth, "uri")));
		if (!expected.equals(param(auth, "response"))) {
			send(m.response(403, "Forbidden"), from);
			return;
		}
		int expires = m.header("expires").isEmpty() ? 3600 : Math.min(3600, Integer.parseInt(m.header("expires")));
		if (expires == 0) {
			// Only this phone's own binding goes; a newer one from another socket stays.
			bindings.remove(user, from);
		} else {
			bindings.put(user, from);
		}
		SipMessage ok = m.response(200, "OK");
		ok.headers.put("contact", m.header("contact") + ";expires=" + expires);
		ok.headers.put("expires", String.valueOf(expires));
		ok.headers.put("x-features", features);
		if (!profilePictureBaseUrl.isEmpty()) {
			ok.headers.put("x-profile-picture-url", profilePictureBaseUrl);
		}
		send(ok, from);
	}

	/** SMS and rate requests; only a phone registered from this address may ask. */
	void gatewayRequest(SipMessage m, InetSocketAddress from) throws Exception {
		String user = m.user("from");
		if (!from.equals(bindings.get(user))) {
			send(m.response(403, "Forbidden"), from);
		} else if ("MESSAGE".equals(m.method)) {
			String to = m.header("x-sms-to");
			if (!to.matches("\\+?[0-9]{3,15}")) {
				send(m.response(484, "Address Incomplete"), from);
				return;
			}
			smsSent.add(new String[] {user, to, m.body});
			send(m.response(200, "OK"), from);
		} else {
			String best = null;
			for (String prefix : rates.keySet()) {
				if (user.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			SipMessage r = m.response(best == null ? 404 : 200, best == null ? "Not Found" : "OK");
			if (best != null) {
				r.headers.put("content-type", "text/plain");
				r.body = rates.get(best);
			}
			send(r, from);
		}
	}

	/** Call-ID -> {caller, callee}: every later message of a call goes to the other leg. */
	public final Map<String, InetSocketAddress[]> calls = new ConcurrentHashMap<String, InetSocketAddress[]>();
	static final Set<String> CALL_METHODS = Set.of("INVITE", "ACK", "BYE", "CANCEL", "INFO");

	/**
	 * Calls between registered users: a new INVITE from a registered phone opens the call to the
	 * callee's binding (404 when the number is not registered); the rest is passed through. The call
	 * is forgotten once a BYE is answered or the INVITE fails.
	 */
	void routeCall(SipMessage m, InetSocketAddress from) throws Exception {
		String id = m.header("call-id");
		InetSocketAddress[] legs = calls.get(id);
		if (legs == null) {
			if ("INVITE".equals(m.method)) {
				InetSocketAddress callee = bindings.get(m.user("to"));
				if (!from.equals(bindings.get(m.user("from")))) {
					send(m.response(403, "Forbidden"), from);
					return;
				}
				if (callee == null) {
					send(m.response(404, "Not Found"), from);
					return;
				}
				legs = new InetSocketAddress[] {from, callee};
				calls.put(id, legs);
			} else {
				if (!"ACK".equals(m.method)) {
					send(m.response(481, "Call/Transaction Does Not Exist"), from);
				}
				return;
			}
		}
		m.headers.remove("content-length");
		send(m, from.equals(legs[0]) ? legs[1] : legs[0]);
		String cseq = m.header("cseq");
		if (m.method == null && m.code >= 200 && (cseq.endsWith("BYE") || (m.code >= 300 && cseq.endsWith("INVITE")))) {
			calls.remove(id);
		}
	}

	/** number -> {state, note} as its user published it; a registered user without one is available. */
	public final Map<String, String[]> presence = new ConcurrentHashMap<String, String[]>();

	/**
	 * A presence fetch from a registered user: the body lists numbers, one a line; the 200's body
	 * has "number state note" for each that is registered now.
	 */
	void presence(SipMessage m, InetSocketAddress from) throws Exception {
		if (!from.equals(bindings.get(m.user("from")))) {
			send(m.response(403, "Forbidden"), from);
			return;
		}
		watchers.put(m.user("from"), m.body);
		SipMessage ok = m.response(200, "OK");
		ok.headers.put("content-type", "text/plain");
		ok.body = presenceOf(m.body);
		send(ok, from);
	}

	/** The answer to a fetch of these numbers, one a line. */
	String presenceOf(String numbers) {
		StringBuilder body = new StringBuilder();
		for (String number : numbers.split("\r\n")) {
			if (bindings.containsKey(number.trim())) {
				String[] p = presence.getOrDefault(number.trim(), new String[] {"available", ""});
				body.append(number.trim()).append(' ').append(p[0]).append(' ').append(p[1]).append("\r\n");
			}
		}
		return body.toString();
	}

	/** user -> the numbers (one a line) of its last presence fetch */
	public final Map<String, String> watchers = new ConcurrentHashMap<String, String>();

	void publish(SipMessage m, InetSocketAddress from) throws Exception {
		String user = m.user("from");
		String[] f = m.body.split(" ", 2);
		if (!from.equals(bindings.get(user)) || !user.equals(m.user("to"))) {
			send(m.response(403, "Forbidden"), from);
			return;
		}
		presence.put(user, new String[] {f[0].trim(), f.length > 1 ? f[1].trim() : ""});
		send(m.response(200, "OK"), from);
		String domain = m.uri.substring(m.uri.indexOf('@') + 1);
		for (Map.Entry<String, String> w : watchers.entrySet()) {
			if (!w.getKey().equals(user) && bindings.containsKey(w.getKey())
					&& java.util.Arrays.asList(w.getValue().split("\r\n")).contains(user)) {
				SipMessage notify = new SipMessage();
				notify.method = "NOTIFY";
				notify.uri = "sip:" + w.getKey() + "@" + domain;
				notify.headers.put("via", "SIP/2.0/UDP 127.0.0.1:" + getPort() + ";branch=z9hG4bK" + UUID.randomUUID().toString().substring(0, 8));
				notify.headers.put("from", "<sip:presence@" + domain + ">;tag=srv");
				notify.headers.put("to", "<" + notify.uri + ">");
				notify.headers.put("call-id", UUID.randomUUID().toString());
				notify.headers.put("cseq", "1 NOTIFY");
				notify.headers.put("event", "presence");
				notify.body = presenceOf(w.getValue());
				send(notify, bindings.get(w.getKey()));
			}
		}
	}

	Set<String> operatorCodes() {
		Set<String> codes = new java.util.HashSet<String>();
		for (String[] a : accounts.values()) {
			codes.add(a[1]);
		}
		return codes;
	}

	public void send(SipMessage m, InetSocketAddress to) throws IOException {
		byte[] b = m.toString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length, to));
	}

	static String param(String header, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"?([^\",]*)").matcher(header);
		return m.find() ? m.group(1) : "";
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static void main(String[] args) throws Exception {
		OperatorServer server = new OperatorServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("operator server on 127.0.0.1:" + server.getPort());
		server.run();
	}

	/** A group as the server keeps it: name, owner and members (owner included). */
	static final class Group {
		String id;
		String name;
		String owner;
		final Set<String> members = new java.util.LinkedHashSet<String>();
	}

	public final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
	private final java.util.concurrent.atomic.AtomicInteger groupIds = new java.util.concurrent.atomic.AtomicInteger(100);

	void message(SipMessage m, InetSocketAddress from) throws Exception {
		String sender = m.user("from");
		if (!from.equals(bindings.get(sender))) {
			send(m.response(403, "Not Registered"), from);
			return;
		}
		String groupId = m.header("x-group-id");
		Group g = groups.get(groupId);
		if (!m.header("x-group-action").isEmpty()) {
			groupAction(m, from, sender, g);
		} else if (!groupId.isEmpty()) {
			if (g == null || !g.members.contains(sender)) {
				send(m.response(403, "Not A Member"), from);
				return;
			}
			for (String member : g.members) {
				if (!member.equals(sender) && bindings.containsKey(member)) {
					send(m, bindings.get(member));
				}
			}
			send(m.response(200, "OK"), from);
		} else if (bindings.containsKey(m.user("to"))) {
			send(m, bindings.get(m.user("to")));
			send(m.response(200, "OK"), from);
		} else {
			send(m.response(404, "Not Found"), from);
		}
	}

	void groupAction(SipMessage m, InetSocketAddress from, String sender, Group g) throws Exception {
		String action = m.header("x-group-action");
		java.util.List<String> numbers = java.util.Arrays.asList(m.body.substring(m.body.indexOf('\n') + 1).split(";"));
		if ("create".equals(action)) {
			g = new Group();
			g.name = m.body.substring(0, Math.max(0, m.body.indexOf('\n')));
			g.owner = sender;
			g.members.add(sender);
			g.members.addAll(numbers);
			g.members.remove("");
			g.id = String.valueOf(groupIds.incrementAndGet());
			groups.put(g.id, g);
		} else if (g == null || !g.members.contains(sender)) {
			send(m.response(403, "Not A Member"), from);
			return;
		} else if ("rename".equals(action)) {
			g.name = m.body;
		} else if (!sender.equals(g.owner) && !("remove".equals(action) && numbers.equals(java.util.Collections.singletonList(sender)))) {
			send(m.response(403, "Owner Only"), from);
			return;
		}
		Set<String> told = new java.util.LinkedHashSet<String>(g.members);
		if ("add".equals(action)) {
			g.members.addAll(numbers);
		} else if ("remove".equals(action)) {
			g.members.removeAll(numbers);
		}
		told.addAll(g.members);
		String id = g.id;
		for (String member : told) {
			if (bindings.containsKey(member)) {
				SipMessage info = new SipMessage();
				info.method = "MESSAGE";
				info.uri = "sip:" + member + "@" + m.uri.substring(m.uri.indexOf('@') + 1);
				info.headers.put("via", "SIP/2.0/UDP 127.0.0.1:" + getPort() + ";branch=z9hG4bK" + UUID.randomUUID().toString().substring(0, 8));
				info.headers.put("from", m.header("from"));
				info.headers.put("to", "<" + info.uri + ">");
				info.headers.put("call-id", UUID.randomUUID().toString());
				info.headers.put("cseq", "1 MESSAGE");
				info.headers.put("x-group-action", "info");
				info.headers.put("x-group-id", id);
				info.headers.put("x-group-name", g.name);
				info.headers.put("x-group-owner", g.owner);
				info.body = String.join(";", g.members);
				send(info, bindings.get(member));
			}
		}
		SipMessage ok = m.response(200, "OK");
		ok.headers.put("x-group-action", action);
		ok.headers.put("x-group-id", id);
		send(ok, from);
	}
}
