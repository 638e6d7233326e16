package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Local keypad feedback in the call: tones 0-9 are the digits, 10 is '*' and 11 is '#', as
 * ToneGenerator numbers them. The digit itself goes to the other side through the dialer.
 */
public class DtmfToneGenerator {

	private ToneGenerator toneGenerator;

	public DtmfToneGenerator() {
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		} catch (RuntimeException e) {
			// No tone hardware: the keys stay silent.
		}
	}

	public void play(int tone) {
		if (toneGenerator != null) {
			toneGenerator.startTone(tone, 150);
		}
	}
}
