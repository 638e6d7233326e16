package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;

import java.io.IOException;

/**
 * The local camera of a video call: opens the camera facing the given way, shows its preview on
 * the preview surface and hands every preview frame (NV21, codec size) to the encoder.
 */
public class CameraManager implements Camera.PreviewCallback {
	/** One camera for the whole process, so a re-created preview surface can reuse it. */
	static Camera camera;
	final Context context;
	Encoder encoder;
	SurfaceHolder holder;
	int facing;

	public CameraManager(Context context) {
		this.context = context;
	}

	public static boolean isCameraOpen() {
		return camera != null;
	}

	public static boolean hasCamera(int facing) {
		return cameraIndex(facing) >= 0;
	}

	static int cameraIndex(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return -1;
	}

	/** cameraId is a facing (CameraInfo.CAMERA_FACING_*); orientation a Configuration one. */
	public boolean openCamera(int cameraId, int orientation) {
		int index = cameraIndex(cameraId);
		try {
			camera = Camera.open(index < 0 ? 0 : index);
		} catch (RuntimeException e) {
			Log.e("CameraManager", "open", e);
			camera = null;
		}
		if (camera == null)
			return false;
		facing = cameraId;
		camera.setDisplayOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 90);
		return true;
	}

	public boolean setPreviewSize(int width, int height) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraManager", "preview size " + width + "x" + height, e);
			return false;
		}
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		this.holder = holder;
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	/** Also lets the camera go, for other apps and for the next call. */
	public void stopPreview() {
		if (camera == null)
			return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		try {
			if (encoder != null)
				encoder.encodeFrame(data);
		} catch (Exception e) {
			Log.e("CameraManager", "encode", e);
		}
	}

	/** Keeps the preview upright after the display turned (displayRotation: Surface.ROTATION_*). */
	public void updateRotation(int displayRotation, int width, int height) {
		if (camera == null)
			return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Math.max(cameraIndex(facing), 0), info);
		int degrees = displayRotation * 90;
		int result = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - (info.orientation + degrees) % 360) % 360
				: (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(result);
	}

	/** Front to back or back to front; the encoder goes on with the new camera's frames. */
	public void switchCamera(int width, int height, int orientation) {
		int other = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		if (!hasCamera(other))
			return;
		stopPreview();
		VideoCallFrameActivity.cameraId = other;
		try {
			if (openCamera(other, orientation) && setPreviewSize(width, height)) {
				setPreviewDisplay(holder);
				startPreview();
			}
		} catch (IOException e) {
			Log.e("CameraManager", "switch", e);
		}
	}
}
