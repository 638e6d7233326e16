package com.elvalio.itelmobiledialer.signalling;

import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP over UDP, a small RFC 3261 subset. The operator code is the SIP domain and the digest realm.
 * REGISTER is answered by a digest challenge, refreshed at half the granted expiry and withdrawn
 * (Expires: 0) on stop. One thread owns the signalling socket; results go to DialerService.
 */
public class SIPProvider implements Runnable {

	public static volatile boolean registered;
	public static volatile CallState callState = CallState.READY;
	// The RTP media socket; the call code opens it.
	public static DatagramSocket datagramSocket;

	private static SIPProvider instance;
	private static SIPConfig config = new SIPConfig();

	public boolean IM;

	final DialerService service;
	final String user;
	final String password;
	final String domain;
	private final String callId = UUID.randomUUID().toString();
	private final String tag = Long.toHexString(System.nanoTime());
	private DatagramSocket socket;
	private InetSocketAddress server;
	private Thread thread;
	private volatile boolean running;

	private int cseq;
	private int expires = 3600;
	private String realm;
	private String nonce;
	private boolean answeredChallenge;
	private String pending; // the request waiting for an answer, resent on loss
	private long sentAt;
	private int resends;
	private long refreshAt = Long.MAX_VALUE;

	public SIPProvider(DialerService service) {
		this.service = service;
		SharedPreferences prefs = service.getSharedPreferences("MobileDialer", 0);
		user = prefs.getString("username", "");
		password = prefs.getString("password", "");
		domain = prefs.getString("op_code", "");
		SIPConfig c = new SIPConfig();
		c.serverAddress = prefs.getString("server_address", service.getString(R.string.default_server_address));
		c.serverPort = Integer.parseInt(prefs.getString("server_port", service.getString(R.string.default_server_port)));
		config = c;
		instance = this;
	}

	public static SIPProvider getInstance() {
		return instance;
	}

	public static SIPConfig getConfig() {
		return config;
	}

	public final void start() {
		running = true;
		thread = new Thread(this, "SIPProvider");
		thread.start();
	}

	/** Waits briefly for the thread, so the un-REGISTER leaves before a restart registers again. */
	public final void stop() {
		running = false;
		try {
			if (thread != null) {
				thread.join(2000);
			}
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		byte[] buf = new byte[65507];
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(200);
			server = new InetSocketAddress(config.serverAddress, config.serverPort);
			sendRegister(expires);
			while (running) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					onMessage(new String(p.getData(), 0, p.getLength(), "UTF-8"));
				}
				catch (SocketTimeoutException e) {
					// idle: fall through to the timers
				}
				tick();
			}
			if (registered) {
				registered = false;
				pending = null;
				sendRegister(0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			registered = false;
			if (running) {
				service.onRegistration(503);
			}
		}
		finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private void tick() throws Exception {
		long now = System.currentTimeMillis();
		if (pending != null && now - sentAt > 1000) {
			if (resends++ < 4) {
				send(pending);
			} else {
				pending = null;
				registered = false;
				service.onRegistration(408);
			}
		}
		if (pending == null && registered && now >= refreshAt) {
			sendRegister(expires);
		}
	}

	private void onMessage(String msg) throws Exception {
		Map<String, String> h = new HashMap<String, String>();
		String[] lines = msg.split("\r\n");
		for (int i = 1; i < lines.length && lines[i].length() > 0; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				h.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
			}
		}
		if (String.valueOf(h.get("cseq")).endsWith(" MESSAGE")) {
			onMessageMethod(lines[0], h, msg.substring(msg.indexOf("\r\n\r\n") + 4));
			return;
		}
		// Requests (INVITE, MESSAGE...) come with the call and message issues.
		if (!lines[0].startsWith("SIP/2.0 ") || !String.valueOf(h.get("cseq")).endsWith("REGISTER")) {
			return;
		}
		int code = Integer.parseInt(lines[0].substring(8, 11));
		if (code < 200) {
			return;
		}
		pending = null;
		if (code == 401 && !answeredChallenge) {
			String auth = String.valueOf(h.get("www-authenticate"));
			realm = param(auth, "realm");
			nonce = param(auth, "nonce");
			answeredChallenge = true;
			sendRegister(expires);
			return;
		}
		boolean wasRegistered = registered;
		if (code == 200) {
			if (h.containsKey("expires")) {
				expires = Integer.parseInt(h.get("expires"));
			}
			refreshAt = System.currentTimeMillis() + expires * 500L;
			String features = String.valueOf(h.get("x-features"));
			IM = features.contains("IM");
			config.FILE_TRANSFER = features.contains("FILE_TRANSFER");
			if (h.containsKey("x-profile-picture-url")) {
				config.profilePictureBaseUrl = h.get("x-profile-picture-url");
			}
			answeredChallenge = false;
			registered = true;
			if (!wasRegistered) {
				service.onRegistration(code);
			}
		} else {
			registered = false;
			service.onRegistration(code);
		}
	}

	private void sendRegister(int exp) throws Exception {
		String uri = "sip:" + domain;
		String local = "127.0.0.1:" + socket.getLocalPort();
		StringBuilder sb = new StringBuilder();
		sb.append("REGISTER ").append(uri).append(" SIP/2.0\r\n");
		sb.append("Via: SIP/2.0/UDP ").append(local).append(";branch=z9hG4bK").append(UUID.randomUUID().toString(), 0, 8).append("\r\n");
		sb.append("From: <sip:").append(user).append('@').append(domain).append(">;tag=").append(tag).append("\r\n");
		sb.append("To: <sip:").append(user).append('@').append(domain).append(">\r\n");
		sb.append("Call-ID: ").append(callId).append("\r\n");
		sb.append("CSeq: ").append(++cseq).append(" REGISTER\r\n");
		sb.append("Contact: <sip:").append(user).append('@').append(local).append(">\r\n");
		sb.append("Expires: ").append(exp).append("\r\n");
		if (nonce != null) {
			String response = md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + md5("REGISTER:" + uri));
			sb.append("Authorization: Digest username=\"").append(user).append("\", realm=\"").append(realm)
					.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri)
					.append("\", response=\"").append(response).append("\", algorithm=MD5\r\n");
		}
		sb.append("Content-Length: 0\r\n\r\n");
		pending = sb.toString();
		resends = 0;
		send(pending);
	}

	private void send(String msg) throws Exception {
		byte[] b = msg.getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, server));
		sentAt = System.currentTimeMillis();
	}

	static String param(String header, String name) {
		Matcher m = Pattern.compile(name + "=\"?([^\",]*)").matcher(header);
		return m.find() ? m.group(1) : "";
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	// ---- MESSAGE (chat): Call-ID -> what DialerService gave to sendMessage, until the final answer.
	private final Map<String, Long> messageRefs = new ConcurrentHashMap<String, Long>();

	/**
	 * Sends a MESSAGE to number@domain (a group id for groups), with extra header lines each ending
	 * in CRLF. The final answer goes to DialerService.onMessageAnswer with ref. Any thread may call.
	 */
	public final void sendMessage(String to, String headers, String body, long ref) throws Exception {
		byte[] content = body.getBytes("UTF-8");
		String local = "127.0.0.1:" + socket.getLocalPort();
		String id = UUID.randomUUID().toString();
		StringBuilder sb = new StringBuilder();
		sb.append("MESSAGE sip:").append(to).append('@').append(domain).append(" SIP/2.0\r\n");
		sb.append("Via: SIP/2.0/UDP ").append(local).append(";branch=z9hG4bK").append(id, 0, 8).append("\r\n");
		sb.append("From: <sip:").append(user).append('@').append(domain).append(">;tag=").append(tag).append("\r\n");
		sb.append("To: <sip:").append(to).append('@').append(domain).append(">\r\n");
		sb.append("Call-ID: ").append(id).append("\r\n");
		sb.append("CSeq: 1 MESSAGE\r\n");
		sb.append("Content-Type: text/plain;charset=UTF-8\r\n").append(headers);
		sb.append("Content-Length: ").append(content.length).append("\r\n\r\n").append(body);
		messageRefs.put(id, ref);
		byte[] b = sb.toString().getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, server));
	}

	/** A MESSAGE request is answered 200 and handed on; a final answer reports on its request. */
	private void onMessageMethod(String first, Map<String, String> h, String body) throws Exception {
		if (first.startsWith("SIP/2.0 ")) {
			int code = Integer.parseInt(first.substring(8, 11));
			Long ref = code < 200 ? null : messageRefs.remove(String.valueOf(h.get("call-id")));
			if (ref != null) {
				service.onMessageAnswer(ref, code, h);
			}
			return;
		}
		StringBuilder ok = new StringBuilder("SIP/2.0 200 OK\r\n");
		for (String name : new String[] {"via", "from", "to", "call-id", "cseq"}) {
			ok.append(name).append(": ").append(h.get(name)).append("\r\n");
		}
		byte[] b = ok.append("Content-Length: 0\r\n\r\n").toString().getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, server));
		Matcher from = Pattern.compile("sip:([^@>;]*)@").matcher(String.valueOf(h.get("from")));
		service.onMessageReceived(from.find() ? from.group(1) : "", h, body);
	}
}
