package com.elvalio.itelmobiledialer.ims;

/**
 * What the chat's pads hand to their host: the emoticon pad an index into EmoticonList.items,
 * the sound recorder the path of a finished recording.
 */
public interface AttachmentListener {
	void appendEmoticon(int index);

	void onAudioRecorded(String filePath);
}
