package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * The audio of one call: RTP over the given socket, G.711 u-law (payload type 0), 8 kHz mono,
 * 20 ms (160 samples) a packet. One thread sends the microphone, one plays what comes. Mute sends
 * silence, so the other side still sees the stream; sound off plays nothing; the video screen's hold
 * sends nothing. Each call starts off hold.
 */
public final class RtpAudio {

	public static volatile boolean mute;
	public static volatile boolean soundOff;
	// Gain levels 1-5 of the call screen's bars: level 1 is unchanged, each step adds half.
	public static volatile int inLevel = 1;
	public static volatile int outLevel = 1;

	private final DatagramSocket socket;
	private final InetSocketAddress remote;
	private volatile boolean running = true;
	private final Thread sender = new Thread(this::sendLoop, "RtpSend");
	private final Thread receiver = new Thread(this::receiveLoop, "RtpReceive");

	public RtpAudio(DatagramSocket socket, InetSocketAddress remote) {
		this.socket = socket;
		this.remote = remote;
		mute = false;
		soundOff = false;
		VideoCallFrameActivity.onHold = false;
		LinkQualityStats.newStream();
		sender.start();
		receiver.start();
	}

	public void stop() {
		running = false;
		try {
			sender.join(1000);
			receiver.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void sendLoop() {
		AudioRecord record = null;
		try {
			int size = Math.max(3200, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
			record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			record.startRecording();
		} catch (RuntimeException e) {
			record = null; // no microphone: silence is sent
		}
		Random random = new Random();
		int seq = random.nextInt(0x10000);
		int timestamp = random.nextInt();
		int ssrc = random.nextInt();
		short[] pcm = new short[160];
		byte[] packet = new byte[172];
		long next = System.nanoTime();
		try {
			while (running) {
				int n = record == null ? 0 : Math.max(0, record.read(pcm, 0, 160));
				packet[0] = (byte) 0x80;
				packet[1] = 0;
				put(packet, 2, seq, 2);
				put(packet, 4, timestamp, 4);
				put(packet, 8, ssrc, 4);
				for (int i = 0; i < 160; i++) {
					packet[12 + i] = mute || i >= n ? (byte) 0xFF : encode(pcm[i] * (inLevel + 1) / 2);
				}
				// On hold nothing goes out; the clock runs on.
				if (!VideoCallFrameActivity.onHold) {
					socket.send(new DatagramPacket(packet, packet.length, remote));
					AudioSessionState.counter++;
					seq = (seq + 1) & 0xFFFF;
				}
				timestamp += 160;
				// A real microphone paces the loop; a source that never blocks is held to 20 ms.
				next += 20000000L;
				long wait = (next - System.nanoTime()) / 1000000L;
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (Exception e) {
			// the socket closed: the call is over
		} finally {
			if (record != null) {
				record.release();
			}
		}
	}

	private void receiveLoop() {
		AudioTrack track = null;
		try {
			int size = Math.max(3200, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
			track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			track.play();
		} catch (RuntimeException e) {
			track = null; // no speaker: the packets are still counted
		}
		byte[] buf = new byte[2048];
		short[] pcm = new short[buf.length];
		try {
			socket.setSoTimeout(200);
			while (running) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
				} catch (java.net.SocketTimeoutException e) {
					continue;
				}
				if (p.getLength() < 12 || (buf[0] & 0xC0) != 0x80 || (buf[1] & 0x7F) != 0) {
					continue;
				}
				LinkQualityStats.onPacket(((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF));
				MediaSessionState.counter++;
				int n = p.getLength() - 12;
				for (int i = 0; i < n; i++) {
					int s = decode(buf[12 + i]) * (outLevel + 1) / 2;
					pcm[i] = (short) Math.max(-32768, Math.min(32767, s));
				}
				if (track != null && !soundOff) {
					track.write(pcm, 0, n);
				}
			}
		} catch (Exception e) {
			// the socket closed: the call is over
		} finally {
			if (track != null) {
				track.release();
			}
		}
	}

	private static void put(byte[] b, int at, int value, int bytes) {
		for (int i = bytes - 1; i >= 0; i--, value >>= 8) {
			b[at + i] = (byte) value;
		}
	}

	/** G.711 u-law of a 16-bit sample (clipped). */
	public static byte encode(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int s = Math.min(Math.abs(sample), 32635) + 0x84;
		int exp = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) {
			exp--;
		}
		return (byte) ~(sign | (exp << 4) | ((s >> (exp + 3)) & 0x0F));
	}

	public static int decode(byte ulaw) {
		int u = ~ulaw & 0xFF;
		int s = ((((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 7)) - 0x84;
		return (u & 0x80) != 0 ? -s : s;
	}
}
