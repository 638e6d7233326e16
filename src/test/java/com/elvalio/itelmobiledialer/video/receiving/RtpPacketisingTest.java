package com.elvalio.itelmobiledialer.video.receiving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.encoding.H2631998Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.player.DefaultVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RTP video through the encoders' packetisers and the receivers, over loopback UDP. */
@RunWith(RobolectricTestRunner.class)
public class RtpPacketisingTest {
	final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
	// Filled by the encoder's sender thread: read once the receiver has the frame.
	final List<byte[]> sent = new CopyOnWriteArrayList<>();
	int dropIndex = -1;
	VideoReceiver receiver;

	/** The media socket as the encoders use it, which can lose one packet on the way. */
	class LossySocket extends DatagramSocket {
		LossySocket() throws IOException {
			super(0, InetAddress.getLoopbackAddress());
		}

		@Override
		public void send(DatagramPacket p) throws IOException {
			sent.add(java.util.Arrays.copyOf(p.getData(), p.getLength()));
			if (sent.size() - 1 != dropIndex)
				super.send(p);
		}
	}

	class CapturingPlayer extends DefaultVideoPlayer {
		CapturingPlayer(int codec) {
			super(codec, null);
		}

		@Override
		public void decodeFrame(byte[] frame, long timestamp) {
			frames.add(frame);
		}
	}

	void open(int codec) throws Exception {
		SIPProvider.localVideoPort = 0;
		CapturingPlayer player = new CapturingPlayer(codec == 264 ? 264 : 263);
		receiver = codec == 264 ? new H264Receiver(player) : codec == 263 ? new H263Receiver(player)
				: new H2631998Receiver(player);
		receiver.start();
		SIPProvider.datagramSocket = new LossySocket();
		SIPProvider.remoteVideoHost = "127.0.0.1";
		SIPProvider.remoteVideoPort = receiver.socket.getLocalPort();
	}

	@After
	public void close() {
		receiver.stopReceiving();
		SIPProvider.datagramSocket.close();
	}

	static byte[] nal(int header, int length) {
		byte[] b = new byte[length];
		b[0] = (byte) header;
		for (int i = 1; i < length; i++)
			b[i] = (byte) (i * 7 + header);
		return b;
	}

	static byte[] annexB(byte[]... units) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] u : units) {
			out.write(0); out.write(0); out.write(0); out.write(1);
			out.write(u, 0, u.length);
		}
		return out.toByteArray();
	}

	byte[] next() throws InterruptedException {
		return frames.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void h264SingleNalAndFuARoundTripAndALostFragmentDropsOnlyItsFrame() throws Exception {
		open(264);
		H264Encoder encoder = new H264Encoder(320, 240, null);
		encoder.setStartTime(0);
		byte[] sps = nal(0x67, 10), pps = nal(0x68, 4), idr = nal(0x65, 3000), p1 = nal(0x41, 500);
		encoder.sendFrame(annexB(sps, pps), 22, 0, true);
		byte[] key = annexB(idr);
		encoder.sendFrame(key, key.length, 66666, false);
		assertArrayEquals(annexB(sps, pps, idr), next());
		// SPS and PPS go out again before the key frame, each alone; the IDR takes three FU-A fragments
		assertEquals(5, sent.size());
		assertEquals(28, sent.get(2)[12] & 0x1F);
		assertEquals(0x85, sent.get(2)[13] & 0xFF); // start bit, type 5
		assertEquals(0x45, sent.get(4)[13] & 0xFF); // end bit
		assertEquals(0x80, sent.get(4)[1] & 0x80); // marker on the last packet of the frame only
		assertEquals(0, sent.get(3)[1] & 0x80);

		dropIndex = sent.size() + 1; // the middle fragment of the next frame
		byte[] lost = annexB(nal(0x41, 3000));
		encoder.sendFrame(lost, lost.length, 133333, false);
		byte[] small = annexB(p1);
		encoder.sendFrame(small, small.length, 200000, false);
		assertArrayEquals(small, next());
		assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void h2631998PictureIsSplitWithPAndRestored() throws Exception {
		open(2631998);
		H2631998Encoder encoder = new H2631998Encoder(320, 240, null);
		byte[] picture = nal(0, 2500);
		picture[1] = 0;
		picture[2] = (byte) 0x80;
		encoder.sendFrame(picture, picture.length, 0, false);
		assertArrayEquals(picture, next());
		assertEquals(2, sent.size());
		assertEquals(0x04, sent.get(0)[12]); // P on the first packet, start code zeros left out
		assertEquals((byte) 0x80, sent.get(0)[14]);
		assertEquals(0, sent.get(1)[12]);
	}

	/** RFC 2190: a mode A packet ending mid-byte (EBIT 4), then a mode B one starting there (SBIT 4). */
	@Test
	public void h263JoinsBitsSplitBetweenPackets() throws Exception {
		open(263);
		byte[] a = { 0x00 | 4, 0, 0, 0, 0, 0, (byte) 0x80, (byte) 0xAB, (byte) 0xCF };
		byte[] b = { (byte) (0x80 | 4 << 3), 0, 0, 0, 0, 0, 0, 0, (byte) 0xFD, (byte) 0xEF };
		send(a, false, 1);
		send(b, true, 2);
		assertArrayEquals(new byte[] { 0, 0, (byte) 0x80, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF }, next());
		send(b, true, 3); // a frame cannot start with SBIT: nothing to join it to
		assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
	}

	void send(byte[] payload, boolean marker, int sequence) throws IOException {
		byte[] p = new byte[12 + payload.length];
		p[0] = (byte) 0x80;
		p[1] = (byte) ((marker ? 0x80 : 0) | 34);
		p[3] = (byte) sequence;
		p[7] = (byte) (sequence == 3 ? 9 : 1);
		System.arraycopy(payload, 0, p, 12, payload.length);
		SIPProvider.datagramSocket.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(),
				SIPProvider.remoteVideoPort));
	}
}
