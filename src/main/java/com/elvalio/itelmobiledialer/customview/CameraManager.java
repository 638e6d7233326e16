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
 * The local camera of a video call: its preview shows on the preview surface and every preview
 * frame (NV21, codec size) goes to the encoder. Cameras are named by facing (CameraInfo).
 */
public class CameraManager implements Camera.PreviewCallback {
	/** One camera for the process, so a re-created preview surface can reuse it. */
	static Camera camera;
	Encoder encoder;
	SurfaceHolder holder;
	int facing;

	public CameraManager(Context context) {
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

	public boolean openCamera(int cameraId, int orientation) {
		try {
			camera = Camera.open(Math.max(cameraIndex(cameraId), 0));
		} catch (RuntimeException e) {
			Log.e("CameraManager", "open", e);
			return false;
		}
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
			Log.e("CameraManager", "preview size", e);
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

	/** Also lets the camera go, for other apps and the next call. */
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

	/** Keeps the preview upright once the display turned (Surface.ROTATION_*). */
	public void updateRotation(int displayRotation, int width, int height) {
		if (camera == null)
			return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Math.max(cameraIndex(facing), 0), info);
		int degrees = displayRotation * 90;
		camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360);
	}

	/** Front to back or back to front; the encoder goes on with the new camera's frames. */
	public void switchCamera(int width, int height, int orientation) {
		int other = 1 - facing; // CAMERA_FACING_BACK 0, CAMERA_FACING_FRONT 1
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
