package com.elvalio.itelmobiledialer.ims;

import android.webkit.MimeTypeMap;

/**
 * What the chat screen and the service agree on about a message's text: a file message is
 * "[file]:" followed by the file's path on this phone.
 */
public final class ChatHelper {

	public static final String FILE_PREFIX = "[file]:";

	private ChatHelper() {
	}

	/** The file's path, or null for a text message. */
	public static String filePath(String content) {
		return content != null && content.startsWith(FILE_PREFIX) ? content.substring(FILE_PREFIX.length()) : null;
	}

	/** From the extension; unknown kinds are "application/octet-stream". */
	public static String mimeType(String path) {
		int dot = path.lastIndexOf('.');
		String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}
}
