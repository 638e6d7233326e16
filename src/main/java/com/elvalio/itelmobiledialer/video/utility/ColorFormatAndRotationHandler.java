package com.elvalio.itelmobiledialer.video.utility;

/**
 * Turns camera preview frames (NV21) into what the encoders are configured for
 * (COLOR_FormatYUV420SemiPlanar, NV12: U before V). Rotation is left to the camera's display
 * orientation; the frame keeps the codec size set here.
 */
public class ColorFormatAndRotationHandler {
	static int frameHeight = 240;
	static int frameWidth = 320;

	/** Height first, as the callers pass it. */
	public static void setFrameSize(int height, int width) {
		frameHeight = height;
		frameWidth = width;
	}

	public static byte[] toEncoderFormat(byte[] nv21) {
		int ySize = frameWidth * frameHeight;
		int length = Math.min(nv21.length, ySize * 3 / 2);
		byte[] nv12 = new byte[ySize * 3 / 2];
		System.arraycopy(nv21, 0, nv12, 0, Math.min(length, ySize));
		for (int i = ySize; i + 1 < length; i += 2) {
			nv12[i] = nv21[i + 1];
			nv12[i + 1] = nv21[i];
		}
		return nv12;
	}
}
