package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertNotNull;

import com.elvalio.stubs.server.SipMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other user in the call and chat tests: a plain SIP UDP phone registered with the server
 * stand-in, with an RTP socket that keeps the payloads it receives. It answers every MESSAGE or
 * NOTIFY it gets with 200 and keeps it in `received`.
 */
final class SipPhone {

	final String number;
	final String domain;
	final DatagramSocket sip = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	final DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	final InetSocketAddress server;
	final BlockingQueue<SipMessage> inbox = new LinkedBlockingQueue<SipMessage>();
	final BlockingQueue<SipMessage> received = new LinkedBlockingQueue<SipMessage>();
	final List<byte[]> payloads = new CopyOnWriteArrayList<byte[]>();
	SipMessage invite; // the call's INVITE, sent or received
	String remoteParty; // To of this phone's requests in the call
	InetSocketAddress remoteMedia;
	int video; // the port a video offer (H.264) names, 0 for a voice call
	private int cseq = 1;

	SipPhone(int serverPort, String number, String password, String domain) throws Exception {
		this.number = number;
		this.domain = domain;
		server = new InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort);
		Thread sipReader = new Thread(() -> read(sip, true));
		Thread rtpReader = new Thread(() -> read(rtp, false));
		sipReader.setDaemon(true);
		rtpReader.setDaemon(true);
		sipReader.start();
		rtpReader.start();
		SipMessage register = request("REGISTER", "sip:" + domain, "<sip:" + number + "@" + domain + ">", UUID.randomUUID().toString());
		send(register);
		String nonce = expect("401").header("www-authenticate").replaceAll(".*nonce=\"([^\"]*)\".*", "$1");
		String response = md5(md5(number + ":" + domain + ":" + password) + ":" + nonce + ":" + md5("REGISTER:sip:" + domain));
		register.headers.put("cseq", ++cseq + " REGISTER");
		register.headers.put("authorization", "Digest username=\"" + number + "\", realm=\"" + domain + "\", nonce=\"" + nonce
				+ "\", uri=\"sip:" + domain + "\", response=\"" + response + "\"");
		send(register);
		expect("200");
	}

	private void read(DatagramSocket socket, boolean signalling) {
		byte[] buf = new byte[65507];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				if (!signalling) {
					byte[] payload = new byte[p.getLength() - 12];
					System.arraycopy(buf, 12, payload, 0, payload.length);
					payloads.add(payload);
					continue;
				}
				SipMessage m = SipMessage.parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				if ("MESSAGE".equals(m.method) || "NOTIFY".equals(m.method)) {
					byte[] ok = m.response(200, "OK").toString().getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
					received.add(m);
				} else {
					inbox.add(m);
				}
			} catch (Exception closed) {
				return;
			}
		}
	}

	/** The next message with this method or status code (null: any response); others before it are dropped. */
	SipMessage expect(String methodOrCode) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		for (SipMessage m; (m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
			if (methodOrCode == null ? m.method == null : methodOrCode.equals(m.method) || methodOrCode.equals(String.valueOf(m.code))) {
				if ("INVITE".equals(m.method)) {
					invite = m;
					remoteParty = m.header("from");
					remoteMedia = media(m.body);
				} else if (m.method == null && m.code == 200 && m.header("cseq").endsWith("INVITE")) {
					remoteParty = m.header("to");
					remoteMedia = media(m.body);
				}
				return m;
			}
		}
		assertNotNull("no " + methodOrCode, null);
		return null;
	}

	void call(String to) throws Exception {
		remoteParty = "<sip:" + to + "@" + domain + ">";
		invite = request("INVITE", "sip:" + to + "@" + domain, remoteParty, UUID.randomUUID().toString());
		invite.headers.put("content-type", "application/sdp");
		invite.body = sdp();
		send(invite);
	}

	/** Answers the received INVITE (200 comes with the SDP) or a request in the call. */
	void reply(SipMessage request, int code, String reason) throws Exception {
		SipMessage r = request.response(code, reason);
		if (code == 200 && "INVITE".equals(request.method)) {
			r.headers.put("content-type", "application/sdp");
			r.body = sdp();
		}
		send(r);
	}

	/** ACK, BYE or CANCEL in the call; CANCEL and ACK take the INVITE's CSeq number. */
	void send(String method) throws Exception {
		boolean ours = invite.header("from").contains(number);
		String from = ours ? invite.header("from") : invite.header("to") + ";tag=" + "srv" + Integer.toHexString(invite.header("call-id").hashCode());
		SipMessage m = request(method, invite.uri, method.equals("CANCEL") ? invite.header("to") : remoteParty, invite.header("call-id"));
		m.headers.put("from", from);
		if (!method.equals("BYE")) {
			m.headers.put("cseq", invite.header("cseq").split(" ")[0] + " " + method);
		}
		send(m);
	}

	/** Sends a MESSAGE to a number (or group id) with "name: value" headers; returns the answer. */
	SipMessage send(String to, String body, String... headers) throws Exception {
		return ask("MESSAGE", to, body, headers);
	}

	/** Any request outside a call to to@domain, e.g. a presence fetch or PUBLISH; returns the answer. */
	SipMessage ask(String method, String to, String body, String... headers) throws Exception {
		SipMessage m = request(method, "sip:" + to + "@" + domain, "<sip:" + to + "@" + domain + ">", UUID.randomUUID().toString());
		for (String h : headers) {
			m.headers.put(h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
		}
		m.body = body;
		send(m);
		return expect(null);
	}

	void sendRtp(int seq) throws Exception {
		byte[] packet = new byte[172];
		packet[0] = (byte) 0x80;
		packet[2] = (byte) (seq >> 8);
		packet[3] = (byte) seq;
		rtp.send(new DatagramPacket(packet, packet.length, remoteMedia));
	}

	void close() {
		sip.close();
		rtp.close();
	}

	private SipMessage request(String method, String uri, String to, String callId) {
		SipMessage m = new SipMessage();
		m.method = method;
		m.uri = uri;
		m.headers.put("via", "SIP/2.0/UDP 127.0.0.1:" + sip.getLocalPort() + ";branch=z9hG4bK" + UUID.randomUUID());
		m.headers.put("from", "<sip:" + number + "@" + domain + ">;tag=" + number);
		m.headers.put("to", to);
		m.headers.put("call-id", callId);
		m.headers.put("cseq", ++cseq + " " + method);
		return m;
	}

	private void send(SipMessage m) throws Exception {
		byte[] b = m.toString().getBytes(StandardCharsets.UTF_8);
		sip.send(new DatagramPacket(b, b.length, server));
	}

	private String sdp() {
		return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort()
				+ " RTP/AVP 0\r\n" + (video == 0 ? "" : "m=video " + video + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n");
	}

	/** The address on the SDP's c= line and the port on its m=audio line. */
	private static InetSocketAddress media(String sdp) {
		return new InetSocketAddress(sdp.replaceAll("(?s).*c=IN IP4 (\\S+).*", "$1"), Integer.parseInt(sdp.replaceAll("(?s).*m=audio (\\d+).*", "$1")));
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
