package com.elvalio.itelmobiledialer.ims;

/** Takes a finished recording (at least a second long) by its absolute path. */
public interface AudioRecordListener {
	void onAudioRecorded(String filePath);
}
