package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Files for pictures the camera takes. */
public final class ImageFileUtil {

	private ImageFileUtil() {
	}

	/** A new empty "JPEG_yyyyMMdd_HHmmss_....jpg" (UTC) in the public Pictures folder, for the camera to fill. */
	public static File createImageFile() throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return File.createTempFile("JPEG_" + format.format(new Date()) + "_", ".jpg", dir);
	}
}
