package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.media.RtpAudio;
import com.elvalio.itelmobiledialer.model.PresenceEntry;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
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
	// Requests other than REGISTER, {method, user of the server URI, extra headers, body}: queued by
	// any thread, sent by the SIP thread.
	private final java.util.Queue<String[]> outbox = new java.util.concurrent.ConcurrentLinkedQueue<String[]>();

	public SIPProvider(DialerService service) {
		this.service = service;
		SharedPreferences prefs = service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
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
			hangUp();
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
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
		long now = System.currentTimeMillis();
		for (String[] r; (r = outbox.poll()) != null;) {
			sendRequest(r);
		}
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
		// Requests by method, responses by the method of their CSeq; REGISTER answers go on below.
		String body = msg.indexOf("\r\n\r\n") < 0 ? "" : msg.substring(msg.indexOf("\r\n\r\n") + 4);
		if (lines[0].startsWith("SIP/2.0 ") && onServiceResponse(h, msg)) {
			return;
		}
		if (String.valueOf(h.get("cseq")).endsWith(" MESSAGE")) {
			onMessageMethod(lines[0], h, body);
			return;
		}
		if (!lines[0].startsWith("SIP/2.0 ")) {
			onRequest(lines[0].split(" ")[0], h, body);
			return;
		}
		if (!String.valueOf(h.get("cseq")).endsWith("REGISTER")) {
			onResponse(Integer.parseInt(lines[0].substring(8, 11)), lines[0].substring(Math.min(12, lines[0].length())), h, body);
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
		String local = hostAddress() + ":" + socket.getLocalPort();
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

	/** Signup service: a MESSAGE from the number to sip:signup@domain; the body is "signup" or "pin PIN". */
	public final void signupRequest(String number, String body) {
		outbox.add(new String[] {"MESSAGE", "signup", "Content-Type: text/plain\r\n", body, number});
	}

	/** An SMS through the operator's gateway: MESSAGE to sip:sms@domain, the number in X-Sms-To. */
	public final void sendSms(String number, String text) {
		outbox.add(new String[] {"MESSAGE", "sms", "X-Sms-To: " + number + "\r\nContent-Type: text/plain\r\n", text});
	}

	/** Asks for the account's call rates: OPTIONS to sip:rates@domain, answered with text. */
	public final void requestRate() {
		outbox.add(new String[] {"OPTIONS", "rates", "Accept: text/plain\r\n", ""});
	}

	private void sendRequest(String[] r) throws Exception {
		String uri = "sip:" + r[1] + "@" + domain;
		String local = hostAddress() + ":" + socket.getLocalPort();
		byte[] body = r[3].getBytes("UTF-8");
		String msg = r[0] + " " + uri + " SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP " + local + ";branch=z9hG4bK" + UUID.randomUUID().toString().substring(0, 8) + "\r\n"
				+ "From: <sip:" + (r.length > 4 ? r[4] : user) + "@" + domain + ">;tag=" + tag + "\r\n"
				+ "To: <" + uri + ">\r\n"
				+ "Call-ID: " + UUID.randomUUID() + "\r\n"
				+ "CSeq: 1 " + r[0] + "\r\n" + r[2]
				+ "Content-Length: " + body.length + "\r\n\r\n" + r[3];
		byte[] b = msg.getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, server));
	}

	/** Final answers to sendSms and requestRate; true when the response was one of theirs. */
	private boolean onServiceResponse(Map<String, String> h, String msg) {
		String to = String.valueOf(h.get("to")) + String.valueOf(h.get("cseq"));
		int code = Integer.parseInt(msg.substring(8, 11));
		boolean rate = to.contains("<sip:rates@") && to.endsWith("OPTIONS");
		boolean sms = to.contains("<sip:sms@") && to.endsWith("MESSAGE");
		boolean signup = to.contains("<sip:signup@");
		boolean presence = to.contains("<sip:presence@");
		if (code >= 200 && presence) {
			onPresenceAnswer(msg);
		} else if (code >= 200 && signup) {
			service.onSignupAnswer(code);
		} else if (code >= 200 && rate) {
			service.onRate(code, msg.substring(msg.indexOf("\r\n\r\n") + 4));
		} else if (code >= 200 && sms) {
			service.onSmsSent(code);
		}
		return rate || sms || signup || presence;
	}

	private void send(String msg) throws Exception {
		byte[] b = msg.getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, server));
		sentAt = System.currentTimeMillis();
	}

	// Calls: one at a time. The screens' requests are queued and run on this thread, which alone
	// touches the dialog below; media is RTP on datagramSocket (see RtpAudio).
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
	private String callNumber;
	private String dialogId; // the Call-ID of the call
	private String localParty; // From of this side's requests in the dialog, To of the other's
	private String remoteParty;
	private String host; // this phone's address as the server sees it
	private Map<String, String> invite; // an incoming INVITE, answered later
	private boolean incomingCall;
	private int inviteSeq;
	private long callDate;
	private long connectedAt;
	private InetSocketAddress remoteMedia;
	private RtpAudio audio;

	/** The state changes at once, so a call screen opened now does not see READY; false when busy. */
	public final boolean call(final String number) {
		if (!registered || !takeLine(CallState.OUTGOING)) {
			return false;
		}
		tasks.add(() -> sendInvite(number));
		return true;
	}

	public final void acceptCall() {
		tasks.add(this::answer);
	}

	/** Cancels, declines or hangs up, whichever the call's state asks. */
	public final void endCall() {
		tasks.add(this::hangUp);
	}

	public final void sendDtmf(final String digit) {
		tasks.add(() -> {
			if (callState == CallState.CONNECTED) {
				request("INFO", ++cseq, "application/dtmf-relay", "Signal=" + digit + "\r\nDuration=160\r\n");
			}
		});
	}

	private synchronized boolean takeLine(CallState state) {
		if (callState != CallState.READY) {
			return false;
		}
		callState = state;
		return true;
	}

	/** Requests by method; the other parts (MESSAGE, NOTIFY...) add their branch here. */
	private void onRequest(String method, Map<String, String> h, String body) throws Exception {
		if ("INVITE".equals(method) || "ACK".equals(method) || "BYE".equals(method) || "CANCEL".equals(method)
				|| "INFO".equals(method)) {
			onCallRequest(method, h, body);
		} else if ("NOTIFY".equals(method)) {
			respond(h, "200 OK", null, "");
			onPresenceRows(body);
		} else {
			respond(h, "501 Not Implemented", null, "");
		}
	}

	/** Responses by the method of their CSeq; BYE, CANCEL and INFO need nothing done. */
	private void onResponse(int code, String reason, Map<String, String> h, String body) throws Exception {
		if (String.valueOf(h.get("cseq")).endsWith(" INVITE")) {
			onInviteResponse(code, reason, h, body);
		}
	}

	private void onCallRequest(String method, Map<String, String> h, String body) {
		boolean inDialog = String.valueOf(h.get("call-id")).equals(dialogId);
		if ("INVITE".equals(method)) {
			if (inDialog) {
				return; // a resend of the ringing call's INVITE
			}
			InetSocketAddress media = media(body);
			if (media == null || !takeLine(CallState.INCOMING)) {
				respond(h, media == null ? "488 Not Acceptable Here" : "486 Busy Here", null, "");
				return;
			}
			incomingCall = true;
			invite = h;
			dialogId = h.get("call-id");
			callNumber = userOf(h.get("from"));
			remoteParty = h.get("from");
			localParty = h.get("to") + ";tag=" + tag;
			remoteMedia = media;
			offerVideo(body);
			host = hostAddress();
			callDate = System.currentTimeMillis();
			connectedAt = 0;
			respond(h, "180 Ringing", null, "");
			service.onIncomingCall(callNumber);
		} else if (!"ACK".equals(method)) {
			respond(h, "200 OK", null, "");
			if (inDialog && "BYE".equals(method)) {
				closeCall("Bye", false);
			} else if (inDialog && "CANCEL".equals(method) && callState == CallState.INCOMING) {
				respond(invite, "487 Request Terminated", null, "");
				closeCall("Cancelled", true);
			}
		}
	}

	private void onInviteResponse(int code, String reason, Map<String, String> h, String body) {
		if (incomingCall || !String.valueOf(h.get("call-id")).equals(dialogId)) {
			return;
		}
		if (code == 180 || code == 183) {
			service.onCallState("ringing");
		} else if (code >= 200) {
			remoteParty = h.get("to");
			request("ACK", inviteSeq, null, "");
			if (code >= 300) {
				closeCall(reason, false);
			} else if (callState == CallState.OUTGOING) {
				remoteMedia = media(body);
				connect();
			}
		}
	}

	private void sendInvite(String number) {
		incomingCall = false;
		callNumber = number;
		dialogId = UUID.randomUUID().toString();
		localParty = "<sip:" + user + "@" + domain + ">;tag=" + tag;
		remoteParty = "<sip:" + number + "@" + domain + ">";
		host = hostAddress();
		callDate = System.currentTimeMillis();
		connectedAt = 0;
		inviteSeq = ++cseq;
		if (openMedia()) {
			request("INVITE", inviteSeq, "application/sdp", sdp());
		}
	}

	private void answer() {
		if (callState == CallState.INCOMING && openMedia()) {
			respond(invite, "200 OK", "application/sdp", sdp());
			connect();
		}
	}

	private void hangUp() {
		if (callState == CallState.OUTGOING) {
			request("CANCEL", inviteSeq, null, "");
			closeCall("Cancelled", false);
		} else if (callState == CallState.INCOMING) {
			// Declined by the user: an incoming call, not a missed one.
			respond(invite, "603 Decline", null, "");
			closeCall("Declined", false);
		} else if (callState == CallState.CONNECTED) {
			request("BYE", ++cseq, null, "");
			closeCall("Bye", false);
		}
	}

	private boolean openMedia() {
		try {
			datagramSocket = new DatagramSocket();
			return true;
		}
		catch (Exception e) {
			closeCall("No media socket", false);
			return false;
		}
	}

	private void connect() {
		callState = CallState.CONNECTED;
		connectedAt = android.os.SystemClock.elapsedRealtime();
		audio = new RtpAudio(datagramSocket, remoteMedia);
		service.onCallState("connected");
		if (video >= 0) {
			service.onVideoCall(callNumber, Integer.parseInt(VIDEO[video][0]));
		}
	}

	/** Type 0 outgoing, 1 incoming (answered or declined), 2 missed (cancelled by the caller). */
	private void closeCall(String reason, boolean missed) {
		long duration = connectedAt == 0 ? 0 : (android.os.SystemClock.elapsedRealtime() - connectedAt) / 1000;
		if (datagramSocket != null) {
			datagramSocket.close();
		}
		if (audio != null) {
			audio.stop();
			audio = null;
		}
		dialogId = null;
		invite = null;
		callState = CallState.READY;
		video = -1;
		service.onCallEnded(callNumber, missed ? 2 : incomingCall ? 1 : 0, callDate, duration, reason);
	}

	private String sdp() {
		return "v=0\r\no=" + user + " 0 0 IN IP4 " + host + "\r\ns=call\r\nc=IN IP4 " + host + "\r\nt=0 0\r\nm=audio "
				+ datagramSocket.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n" + videoSdp();
	}

	private void request(String method, int seq, String contentType, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append(method).append(" sip:").append(callNumber).append('@').append(domain).append(" SIP/2.0\r\n");
		sb.append("Via: SIP/2.0/UDP ").append(host).append(':').append(socket.getLocalPort()).append(";branch=z9hG4bK")
				.append(Integer.toHexString(dialogId.hashCode())).append(seq).append("\r\n");
		sb.append("Max-Forwards: 70\r\n");
		sb.append("From: ").append(localParty).append("\r\nTo: ").append(remoteParty).append("\r\n");
		sb.append("Call-ID: ").append(dialogId).append("\r\nCSeq: ").append(seq).append(' ').append(method).append("\r\n");
		sb.append("Contact: <sip:").append(user).append('@').append(host).append(':').append(socket.getLocalPort()).append(">\r\n");
		transmit(sb, contentType, body);
	}

	/** A response with the request's dialog headers (RFC 3261 8.2.6); this side's tag goes on To. */
	private void respond(Map<String, String> h, String status, String contentType, String body) {
		String to = String.valueOf(h.get("to"));
		StringBuilder sb = new StringBuilder("SIP/2.0 ").append(status).append("\r\n");
		sb.append("Via: ").append(h.get("via")).append("\r\nFrom: ").append(h.get("from")).append("\r\n");
		sb.append("To: ").append(to.contains("tag=") ? to : to + ";tag=" + tag).append("\r\n");
		sb.append("Call-ID: ").append(h.get("call-id")).append("\r\nCSeq: ").append(h.get("cseq")).append("\r\n");
		transmit(sb, contentType, body);
	}

	private void transmit(StringBuilder sb, String contentType, String body) {
		if (contentType != null) {
			sb.append("Content-Type: ").append(contentType).append("\r\n");
		}
		sb.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body);
		try {
			byte[] b = sb.toString().getBytes("UTF-8");
			socket.send(new DatagramPacket(b, b.length, server));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The local address of a socket pointed at the server: the one the other side can reach. */
	private String hostAddress() {
		try (DatagramSocket probe = new DatagramSocket()) {
			probe.connect(server);
			return probe.getLocalAddress().getHostAddress();
		}
		catch (Exception e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	// Video calls: an incoming INVITE whose SDP offers video is answered with the local video port,
	// where VideoCallFrameActivity's receiver binds; its encoder sends from datagramSocket to the
	// remote one. {codec_type, payload type this side sends, rtpmap}, in order of preference: the
	// screen encodes H.264 and H.263-1998, and only plays H.263 (static payload type 34).
	static final String[][] VIDEO = {{"264", "96", "H264/90000\r\na=fmtp:96 packetization-mode=1"},
			{"2631998", "97", "H263-1998/90000"}, {"263", "34", "H263/90000"}};
	public static volatile String remoteVideoHost;
	public static volatile int remoteVideoPort;
	public static volatile int localVideoPort;
	private int video = -1; // the call's row of VIDEO, -1 for a voice call

	/** The row of VIDEO an offer's m=video line takes (by rtpmap, or H.263's static type), -1 for none. */
	static int videoRow(String sdp) {
		Matcher m = Pattern.compile("m=video [1-9]\\d* RTP/AVP([ \\d]+)").matcher(sdp);
		String types = m.find() ? m.group(1) + " " : "";
		int row = types.contains(" 34 ") ? 2 : -1;
		for (int i = VIDEO.length - 1; i >= 0; i--) { // the most preferred match is the last one kept
			Matcher r = Pattern.compile("a=rtpmap:(\\d+) " + VIDEO[i][2].split("/")[0] + "/").matcher(sdp);
			while (r.find()) {
				row = types.contains(" " + r.group(1) + " ") ? i : row;
			}
		}
		return row;
	}

	private void offerVideo(String sdp) {
		video = videoRow(sdp);
		if (video >= 0) {
			remoteVideoHost = remoteMedia.getHostString();
			remoteVideoPort = Integer.parseInt(sdp.replaceAll("(?s).*m=video (\\d+).*", "$1"));
			try (DatagramSocket probe = new DatagramSocket()) {
				localVideoPort = probe.getLocalPort(); // free now; the receiver binds it
			}
			catch (Exception e) {
				video = -1;
			}
		}
	}

	private String videoSdp() {
		return video < 0 ? "" : "m=video " + localVideoPort + " RTP/AVP " + VIDEO[video][1] + "\r\na=rtpmap:"
				+ VIDEO[video][1] + " " + VIDEO[video][2] + "\r\n";
	}

	static InetSocketAddress media(String sdp) {
		Matcher c = Pattern.compile("c=IN IP4 (\\S+)").matcher(sdp);
		Matcher m = Pattern.compile("m=audio (\\d+)").matcher(sdp);
		return c.find() && m.find() ? new InetSocketAddress(c.group(1), Integer.parseInt(m.group(1))) : null;
	}

	static String userOf(String header) {
		Matcher m = Pattern.compile("sip:([^@>;]*)@").matcher(String.valueOf(header));
		return m.find() ? m.group(1) : "";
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

	// Presence: a one-off fetch (SUBSCRIBE, Expires: 0) of the given numbers, one a line; the 200
	// answers with a line "number state [note]" for each that is the server's registered user.
	public final void requestPresence(String[] numbers) {
		StringBuilder body = new StringBuilder();
		for (String number : numbers) {
			body.append(number).append("\r\n");
		}
		outbox.add(new String[] {"SUBSCRIBE", "presence", "Event: presence\r\nExpires: 0\r\nContent-Type: text/plain\r\n", body.toString()});
	}

	/** This user's state (PresenceEntry.STATES) and note: PUBLISH to its own URI, body "state note". */
	public final void publishPresence(String state, String note) {
		outbox.add(new String[] {"PUBLISH", user, "Event: presence\r\nContent-Type: text/plain\r\n", state + " " + note});
	}

	private void onPresenceAnswer(String msg) {
		if (!msg.startsWith("SIP/2.0 200") || msg.indexOf("\r\n\r\n") < 0) {
			return;
		}
		onPresenceRows(msg.substring(msg.indexOf("\r\n\r\n") + 4));
	}

	/** A fetch's answer, or the server's NOTIFY when a number fetched before publishes anew. */
	private void onPresenceRows(String body) {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		for (String line : body.split("\r\n")) {
			String[] f = line.split(" ", 3);
			if (f.length >= 2) {
				int state = java.util.Arrays.asList(PresenceEntry.STATES).indexOf(f[1]);
				rows.add(new Object[] {f[0], Math.max(state, 0), f.length > 2 ? f[2] : ""});
			}
		}
		service.onPresence(rows);
	}

	// ---- MESSAGE (chat): Call-ID -> what DialerService gave to sendMessage, until the final answer.
	private final Map<String, Long> messageRefs = new ConcurrentHashMap<String, Long>();

	/**
	 * Sends a MESSAGE to number@domain (a group id for groups), with extra header lines each ending
	 * in CRLF. The final answer goes to DialerService.onMessageAnswer with ref (503 when it could not
	 * be sent). Any thread may call: the SIP thread sends it.
	 */
	public final void sendMessage(final String to, final String headers, final String body, final long ref) {
		tasks.add(() -> {
			try {
				sendMessageNow(to, headers, body, ref);
			} catch (Exception e) {
				service.onMessageAnswer(ref, 503, null);
			}
		});
	}

	private void sendMessageNow(String to, String headers, String body, long ref) throws Exception {
		byte[] content = body.getBytes("UTF-8");
		String local = hostAddress() + ":" + socket.getLocalPort();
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
