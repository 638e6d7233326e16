package com.elvalio.itelmobiledialer.util;

/**
 * Video quality choices, indexed by the "video_bitrate" setting. The first two are 640x480, the
 * others 320x240; kbps holds the encoder bit rate of each.
 */
public class VideoBitrates {
	public static String[] names = { "VGA 768 kbps", "VGA 384 kbps", "QVGA 256 kbps", "QVGA 128 kbps" };
	public static int[] kbps = { 768, 384, 256, 128 };
}
