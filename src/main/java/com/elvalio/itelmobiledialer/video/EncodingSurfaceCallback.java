/*
 * Drives the local camera and the video encoder from the lifecycle of the preview surface. When
 * the surface is created, it opens a camera if none is open, preferring the front one, and sizes
 * the preview to the codec frame. It then creates the encoder and attaches the encoder and the
 * surface to the camera before starting the preview; a failure at any of these steps finishes the
 * activity. When the surface is destroyed, it stops the preview and then stops and releases the
 * encoder.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {
  final VideoCallFrameActivity activity;
  
  EncodingSurfaceCallback(VideoCallFrameActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {

    Log.i("encodingCallback", "surfaceCreated");

    // If the surface is recreated while the camera is still open, this block is skipped and only a
    // new encoder is built and attached.
    if (activity.cameraManager == null || !CameraManager.isCameraOpen()) {
		activity.cameraManager = new CameraManager(activity.getApplicationContext());
		if (CameraManager.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
			VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			// Without a front camera there is nothing to switch to, so the switch button is
			// hidden.
			VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			((ImageView) activity.findViewById(R.id.cameraSwitchButton)).setVisibility(View.GONE);
		}
		
  		if (!activity.cameraManager.openCamera(VideoCallFrameActivity.cameraId, VideoCallFrameActivity.orientation)) {
			Log.e("Camera", "Failed to open camera");
			activity.finish();
  			return;
  		}
  		if (!activity.cameraManager.setPreviewSize(activity.codecWidth, activity.codecHeight)) {
  			Log.e("Camera", "Failed to access camera");
  			activity.finish();
  			return;
  		}
  		
	}
    
    // createEncoder returns null for any codec type other than 264 or 2631998, and it finishes the
    // activity itself if building the encoder throws.
    activity.encoder = activity.createEncoder();

    if (activity.encoder == null) {
      Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
      Toast.makeText(activity.getApplicationContext(), "Video not available! Encoder is null.", Toast.LENGTH_LONG).show();
  	  activity.finish();
    } else {
    	Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
	    try {
	      activity.cameraManager.setEncoder(activity.encoder);
	      activity.cameraManager.setPreviewDisplay(holder);
	      activity.cameraManager.startPreview();
	    } catch (Exception e) {
	        e.printStackTrace();
			activity.finish();
	    }
    }
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	  Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
	  // Keeps the small preview drawn above the remote video surface that shares the screen.
	  VideoCallFrameActivity.cameraPreview.setZOrderOnTop(true);
  }


  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");

    // The preview is stopped first, then the encoder is stopped and released. An exception here is
    // not handled by finishing; it goes out as a kill broadcast with an empty reason, the action
    // the activity registers a receiver for.
    try {
    	if (activity.cameraManager!=null) {
    		activity.cameraManager.stopPreview();
    	}
    	if (activity.encoder!=null) {
    		activity.encoder.stop();
    		activity.encoder.release();
        }
    } catch (Exception e) {
      e.printStackTrace();
      VideoCallFrameActivity.sendKillBroadcast(activity,"");
    }
  }
  
}
