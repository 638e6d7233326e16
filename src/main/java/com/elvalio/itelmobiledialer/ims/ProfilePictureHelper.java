package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Contact and profile pictures, and the upload of the user's own to the operator. */
final class ProfilePictureHelper {
	final Context context;

	ProfilePictureHelper(Context context) {
		this.context = context;
	}

	/** The contact's photo at width x height; null when the number has none. */
	static Bitmap getContactPicture(Context context, String number, int width, int height) {
		Bitmap photo = ContactHelper.getContactPhoto(context, number);
		return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
	}

	/** Where a picture is kept: the user's own for a null number. */
	static File getProfilePictureFile(Context context, String number) {
		return new File(context.getFilesDir(), "profile_" + (number == null ? "own" : number) + ".jpg");
	}

	/** Null when there is no file; halved while still twice the size asked (0 takes it whole). */
	static Bitmap decodeScaledBitmap(String path, int height, int width) {
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (height > 0 && width > 0 && options.outHeight / options.inSampleSize >= 2 * height
				&& options.outWidth / options.inSampleSize >= 2 * width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * POSTs the picture to baseUrl with the account as basic authorization, off the main thread. On
	 * 200 it is kept as the user's own picture; then, on target's thread, "uploadComplete" tells
	 * whether it was ("uploaded", boolean).
	 */
	void uploadProfilePicture(final String baseUrl, final ImageView target, final String username,
			final String password, final String imagePath) {
		new Thread(() -> {
			boolean uploaded = false;
			try {
				HttpURLConnection http = (HttpURLConnection) new URL(baseUrl).openConnection();
				http.setDoOutput(true);
				http.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
				http.setRequestProperty("Content-Type", "image/jpeg");
				byte[] picture = new byte[(int) new File(imagePath).length()];
				DataInputStream in = new DataInputStream(new FileInputStream(imagePath));
				try {
					in.readFully(picture);
				} finally {
					in.close();
				}
				OutputStream out = http.getOutputStream();
				out.write(picture);
				out.close();
				uploaded = http.getResponseCode() == 200;
				http.disconnect();
				if (uploaded) {
					out = new FileOutputStream(getProfilePictureFile(context, null));
					out.write(picture);
					out.close();
				}
			} catch (Exception e) {
				uploaded = false;
			}
			final Intent done = new Intent("uploadComplete").putExtra("uploaded", uploaded);
			target.post(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(done));
		}, "ProfilePictureUpload").start();
	}
}
