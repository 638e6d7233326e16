/*
 * Records microphone audio to a timestamped file in a Recordings folder on external storage,
 * keeping the file and passing its path to the host's AttachmentListener only when the take lasted
 * at least a second. The static startRecording and stopRecording work on the fragment's fields:
 * recorder is set while a take runs and cleared when it ends, outputFile names the current file,
 * and recordingStartTime holds first the start time, then the duration. The record button gets a
 * RecordTouchListener, and onPause cancels a running take so the microphone is released once the
 * fragment pauses.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SoundRecorderFragment extends Fragment {

	ImageView recordButton;
	MediaRecorder recorder = null;
	File outputFile = null;
	AttachmentListener listener;
	/**
	 * Start time in milliseconds while recording; stopRecording overwrites it with the elapsed
	 * time and then resets it to 0.
	 */
	long recordingStartTime = 0;

	public SoundRecorderFragment() {
		// Required empty public constructor
	}

	static void startRecording(final SoundRecorderFragment fragment) {
		// Start recording
		Log.d("Jdoe", "start recording");
		fragment.recordButton
				.setImageResource(R.drawable.ic_audiorecord_stop);
		// A new MediaRecorder is made for each take; source, output format, output file and
		// encoder are all set before prepare(), in the order MediaRecorder requires.
		fragment.recorder = new MediaRecorder();
		fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Name is RECORDING_ plus the local time as yyyyMMdd_HHmmss and an .mp3 extension; two
		// takes started in the same second get the same name.
		String imageFileName = "RECORDING_" + timestamp + ".mp3";
		File storageDir = new File(
				Environment.getExternalStorageDirectory() + "/Recordings");
		// mkdir creates only the Recordings folder itself, not any missing parent folders.
		if (!storageDir.exists())
			storageDir.mkdir();

		fragment.outputFile = new File(storageDir, imageFileName);

		fragment.recorder.setOutputFile(fragment.outputFile
				.getAbsolutePath());
		// Releases newer than Gingerbread get the AAC encoder; Gingerbread and older get AMR_NB.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			fragment.recorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			fragment.recorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}

		try {
			fragment.recorder.prepare();
		} catch (IOException e) {
			Log.e("Jdoe", "prepare() failed");
			// Nothing to record into: the microphone is let go and nothing starts.
			fragment.recorder.release();
			fragment.recorder = null;
			fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
			return;
		}
		fragment.recorder.start();
		// The start time is taken only after start() has run, so the measured length leaves out
		// preparation.
		fragment.recordingStartTime = System.currentTimeMillis();
	}

	static void stopRecording(final SoundRecorderFragment fragment) {
		// Stop the recording
		Log.d("Jdoe", "stop recording");
		// A failing stop() counts as a recording too short to keep. Any other exception from here
		// on skips the remaining steps, including the listener call and the reset to 0.
		try {
			// Example: started at 10,000 ms and stopped at 10,800 ms gives 800, under the 1000 ms
			// limit, so the file is deleted; stopped at 12,500 ms gives 2,500 and the path goes to
			// the listener.
			fragment.recordingStartTime = System.currentTimeMillis()
					- fragment.recordingStartTime;

			fragment.recordButton
					.setImageResource(R.drawable.ic_audiorecord_start);
			try {
				fragment.recorder.stop();
			} catch (RuntimeException stopException) {
				// Released at once, before any audio came: the file is deleted below as too short.
				fragment.recordingStartTime = 0;
			}
			// release() runs after both a successful and a failed stop(), freeing the microphone
			// either way.
			fragment.recorder.release();
			fragment.recorder = null;
			String filename = fragment.outputFile
					.getAbsolutePath();
			// Recordings shorter than a second are discarded
			if (fragment.recordingStartTime < 1000) {
				if (fragment.outputFile != null
						&& fragment.outputFile.exists())
					fragment.outputFile.delete();

			} else {
				// After onDetach has cleared listener, a long enough take stays on disk but is
				// reported to no one.
				if (fragment.listener != null)
					fragment.listener.onAudioRecorded(filename);
			}
			fragment.recordingStartTime = 0;
		} catch (Exception e2) {
			// Failures while stopping are ignored
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_sound_recorder, container,
				false);

		recordButton = (ImageView) v.findViewById(R.id.recordSound);

		recordButton.setOnTouchListener(new RecordTouchListener(this));
		return v;
	}



	@Override
	public final void onPause() {
		super.onPause();
		Log.d("Jdoe", "Audio recorder dialog on Pause");
		// Only a running take is cancelled; after a successful stop() the file stays but is passed
		// to no listener, while a failing stop() deletes it.
		if (recorder != null) {
			Toast.makeText(getActivity(), R.string.recording_cancelled,
					Toast.LENGTH_SHORT).show();
			try {
				recorder.stop();
			} catch (RuntimeException stopException) {
				if (outputFile != null && outputFile.exists())
					outputFile.delete();
				stopException.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

	}



	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement AttachmentListener, or attaching fails with a
			// ClassCastException naming the activity.
			listener = (AttachmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}


}
