/*
 * Runs the screen of a video call: the remote video is fitted to the codec's aspect, a local
 * camera preview sits on top, and the call controls hide after five seconds without a tap.
 * onCreate picks the codec frame size from the saved bitrate and reads the codec type and the
 * number from the intent. It then attaches the encoding and decoding surface callbacks;
 * createEncoder builds the outgoing encoder, and startPlaying builds the player and receiver for
 * the remote stream. Mute, speaker and reject go to the dialer as local broadcasts, and several
 * static fields are shared with other classes.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.PreviewTouchListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H2631998Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.AlternateVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.DefaultVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.receiving.H2631998Receiver;
import com.elvalio.itelmobiledialer.video.receiving.H263Receiver;
import com.elvalio.itelmobiledialer.video.receiving.H264Receiver;
import com.elvalio.itelmobiledialer.video.receiving.VideoReceiver;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements
		SensorEventListener {

	static String TAG = "VideoCallFrameActivity";
	SurfaceView videoSurface;
	public static SurfaceView cameraPreview;
	VideoReceiver videoController;
	/**
	 * Static so that code outside this class can read it; in this class only the hold button flips
	 * it.
	 */
	public static boolean onHold = false;
	/**
	 * Holds a CameraInfo facing constant, 1 (front) by default; EncodingSurfaceCallback sets it
	 * from the cameras the device has, and it is passed when opening the camera.
	 */
	public static int cameraId = 1;
	/**
	 * Set in onCreate from the configuration and passed to the camera when it is opened or
	 * switched.
	 */
	public static int orientation = 1;
	/**
	 * Display size in pixels, filled in onCreate; the ratio of these two values decides how the
	 * remote video is fitted.
	 */
	public static double screenWidth = 1;
	public static double screenHeight = 1;
	/**
	 * Size given to the remote video surface; both values are recomputed in onCreate.
	 */
	public static double videoWidth = 240;
	public static double videoHeight = 320;
	/**
	 * Frame size shared by the encoder, the camera preview and the player; it is chosen from the
	 * bitrate name in onCreate.
	 */
	int codecWidth;
	int codecHeight;
	float density;
	SurfaceHolder.Callback videoSurfaceCallback;
	SurfaceHolder.Callback cameraSurfaceCallback;
	public static boolean encoderStarted = false;
	/**
	 * Either MEDIUM or SMALL, written by setMediumPreview and setSmallPreview.
	 */
	public String cameraSizeMode = "MEDIUM";
	LinearLayout controlsLayout = null;
	LinearLayout durationLayout = null;
	CameraManager cameraManager;
	private String remoteNumber;
	private ImageView muteButton;
	private ImageView speakerButton;
	ImageView keypadButton;
	private ImageView holdButton;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView handleButton;
	SharedPreferences preferences;

	private int previousVolumeStream;

	/**
	 * Sends a local broadcast on the action killReceiver is registered for, with the reason in the
	 * video_crashed extra.
	 */
	public static void sendKillBroadcast(Context context, String reason) {
		Intent intent = new Intent("kill_video_activity");
		intent.putExtra("video_crashed", reason);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver killReceiver = new KillVideoReceiver(this);
	private BroadcastReceiver openDecoderReceiver = new OpenDecoderReceiver(this);

	/**
	 * Sends a local broadcast on the action openDecoderReceiver is registered for; it carries no
	 * extras.
	 */
	public static void sendOpenDecoderBroadcast(Context context) {
		Intent intent = new Intent("open_ffmpeg_decoder");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * A full Wi-Fi lock acquired in onCreate; it is released only through releaseWifiLock.
	 */
	private WifiManager.WifiLock wifiLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("VideoCallFrameActivity", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_main);
		// A handler on the main looper, which postUiUpdate uses so that view changes run on the UI
		// thread.
		handler = new Handler(this.getMainLooper());

		// These flags let the call screen turn the display on and appear over the lock screen, and
		// they keep the screen on for the whole call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// If the lock cannot be taken, the failure is only logged and the call goes on without it;
		// releaseWifiLock then skips the null lock.
		try {
			WifiManager wMgr = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}

		LocalBroadcastManager.getInstance(VideoCallFrameActivity.this)
				.registerReceiver(killReceiver,
						new IntentFilter("kill_video_activity"));
		LocalBroadcastManager.getInstance(VideoCallFrameActivity.this)
				.registerReceiver(openDecoderReceiver,
						new IntentFilter("open_ffmpeg_decoder"));

		preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		// The saved index defaults to 2, and an index outside VideoBitrates.names throws here.
		codecName = VideoBitrates.names[preferences
				.getInt("video_bitrate", 2)];

		// Names 0 and 1 both give 640x480 and any other name gives 320x240; the comparison ignores
		// case.
		if (codecName.equalsIgnoreCase(VideoBitrates.names[0])) {
			codecWidth = 640;
			codecHeight = 480;
		} else if (codecName.equalsIgnoreCase(VideoBitrates.names[1])) {
			codecWidth = 640;
			codecHeight = 480;
		} else {
			codecWidth = 320;
			codecHeight = 240;
		}

		WindowManager wm = getWindowManager();

		// getSize needs API 13, so older devices fall back to the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		// Read once here; it is not refreshed in onConfigurationChanged.
		orientation = getResources().getConfiguration().orientation;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Used to turn the dp sizes of the local preview into pixels.
		density = metrics.density;
		videoSurface = (SurfaceView) findViewById(R.id.videoPlayer);
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		controlsLayout = (LinearLayout) findViewById(R.id.view);
		durationLayout = (LinearLayout) findViewById(R.id.durationView);
		nameView = (TextView) findViewById(R.id.nametview);
		timerView = (TextView) findViewById(R.id.timertview);
		speakerButton = (ImageView) findViewById(R.id.speaker_button);
		keypadButton = (ImageView) findViewById(R.id.keypad_button);
		muteButton = (ImageView) findViewById(R.id.mute_button);
		holdButton = (ImageView) findViewById(R.id.hold_button);

		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleButton = (ImageView) findViewById(R.id.handle);

		// The open listener marks the keypad button as pressed, the same state the keypad button's
		// own click sets.
		dialpadDrawer.setOnDrawerOpenListener(new DtmfPadListener(this));

		dialpadDrawer.setOnDrawerCloseListener(new DtmfPadCloseListener(this));

		videoSurface.getParent();
		ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();

		// Fit the remote video into the screen while keeping the codec's aspect
		if ((screenHeight / screenWidth) > ((double) codecWidth / codecHeight)) {
			// Taken on a screen taller for its width than the picture turned upright (4:3). Example:
			// 720x1280 gives 720 wide by 720*640/480 = 960 high.
			videoWidth = screenWidth;
			videoHeight = screenWidth * codecWidth / codecHeight;
		}

		else {
			// Otherwise the height fills the screen. Example: 1080x1440 has a ratio of 1.333,
			// which is not greater than 640/480, so the video is 1440 high by 1440*480/640 = 1080
			// wide.
			videoHeight = screenHeight;
			videoWidth = screenHeight * codecHeight / codecWidth;
		}

		// The cast drops any fraction of a pixel.
		layoutParams.width = (int) videoWidth;
		layoutParams.height = (int) videoHeight;
		videoSurface.setLayoutParams(layoutParams);

		// The preview is placed at the video's x and at half of the video's y; if reading or
		// setting the position throws, the error is only logged.
		try {
			float cameraX, cameraY;
			cameraX = videoSurface.getX();
			cameraY = videoSurface.getY();
			cameraPreview.setY(cameraY / 2);
			cameraPreview.setX(cameraX);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// codec_type is a string extra that createEncoder and startPlaying compare with 264, 263
		// or 2631998. If the extras are missing or the value is not a number, an exception ends
		// onCreate.
		codecType = Integer.parseInt(getIntent().getExtras().getString(
				"codec_type"));
		remoteNumber = getIntent().getExtras().getString(
				"number");

		nameView.setText(remoteNumber);

		// Shows the contact's name when one is found and keeps the raw number otherwise.
		String temp = ContactHelper.getContactName(
				this, remoteNumber);
		if (temp == null) {
			temp = remoteNumber;
		}

		nameView.setText(temp);
		// Started here and cancelled in onDestroy.
		durationCounter.start();
		cameraSurfaceCallback = new EncodingSurfaceCallback(this);
		videoSurfaceCallback = new DecodingSurfaceCallback(this);
		// These callbacks read codecWidth, codecHeight and codecType, so all three must already be
		// set when the surfaces are created.
		cameraPreview.getHolder().addCallback(cameraSurfaceCallback);
		videoSurface.getHolder().addCallback(videoSurfaceCallback);
		// The hide listener is attached to the animations that slide the controls away (buttons
		// down, duration up), and the show listener to the ones that bring them back.
		buttonsAnimationListener = new HideAnimationListener(this);
		durationAnimationListener = new ShowAnimationListener(this);
		buttonsSlideDown = AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.buttons_slide_down);
		buttonsSlideUp = AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.buttons_slide_up);
		buttonsSlideDown.setAnimationListener(buttonsAnimationListener);
		buttonsSlideUp.setAnimationListener(durationAnimationListener);
		durationSlideUp = AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.duration_slide_up);
		durationSlideDown = AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.duration_slide_down);
		durationSlideUp.setAnimationListener(buttonsAnimationListener);
		durationSlideDown.setAnimationListener(durationAnimationListener);
		lastTapTime = 0;
		// The first hide runs once after 5000 ms on a daemon timer; restartHideTimer later
		// replaces both the timer and the task.
		hideTimer = new Timer(true);
		hideTask = new InitialHideTask(this);

		hideTimer.schedule(hideTask, 5000);
		// Receives broadcasts from the dialer; it is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				dialerReceiver,
				new IntentFilter(
						"com.elvalio.dialer.broadcastfromdialer"));
		getIntent().getStringExtra("from_dialer");
		getIntent().getStringExtra(
				"number");
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		previewTouchListener = new PreviewTouchListener(this,
				this, cameraPreview, relativeLayout);
		cameraPreview.setOnTouchListener(previewTouchListener);

		// Touches outside the preview reach this detector through onTouchEvent.
		gestureDetector = new GestureDetectorCompat(this,
				new TapGestureListener(this));

		// While this screen is up, the volume keys control the voice call stream, and the earlier
		// stream is restored in onDestroy. The speaker is switched on at the start of every call.
		previousVolumeStream = getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		setSpeaker(true);

	}

	private boolean muted = false;
	private boolean speakerOn = false;

	GestureDetectorCompat gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so every event still goes through the default
		// handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(
			this);

	@Override
	protected void onResume() {
		Log.i("VideoCallFrameActivity", "onResume");
		super.onResume();

		// If the call has already gone back to READY by the time the screen resumes, the screen
		// closes.
		AppStateUtil.activityResumed();
		if (SIPProvider.callState == CallState.READY) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the current display rotation and the codec frame size to the camera manager
		// before the default handling runs.
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		cameraManager.updateRotation(rotation, codecWidth, codecHeight);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		Log.i("VideoCallFrameActivity", "onPause");
		AppStateUtil.activityPaused();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("VideoCallFrameActivity", "onDestroy");

		// Undoes what onCreate set up: the counter, the three receivers, the speaker and the
		// volume stream. The Wi-Fi lock is not released here.
		durationCounter.cancel();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(openDecoderReceiver);
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(dialerReceiver);
		setSpeaker(false);
		setVolumeControlStream(previousVolumeStream);
		super.onDestroy();
	}

	VideoPlayer player = null;
	/**
	 * Replaced in onCreate with the name saved in preferences.
	 */
	String codecName = VideoBitrates.names[2];

	/**
	 * Holds 264, 263 or 2631998, and is replaced in onCreate with the value from the intent.
	 */
	int codecType = 264;
	private H264ParameterSets parameterSets = null;
	Timer hideTimer;
	TimerTask hideTask;
	long lastTapTime;
	Encoder encoder = null;

	volatile boolean surfaceReady = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Builds and starts the encoder for codecType at the codec frame size. The size goes to
	 * ColorFormatAndRotationHandler as height then width, and the start time is stamped before
	 * start. For any other type, 263 included, it returns null but still sets encoderStarted. If
	 * an exception occurs, the activity is finished and the method returns the encoder if it had
	 * been built, else null.
	 */
	protected final Encoder createEncoder() {
		Encoder encoder = null;

		try {

			if (codecType == 264) {

				Log.i("VideoCallFrameActivity", "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : "
						+ preferences.getString(
								"video_selected_codec_for_next_run_for_h264",
								"video_codec_library_undefined"));

				encoder = new H264Encoder(codecWidth, codecHeight,
						this);
				ColorFormatAndRotationHandler.setFrameSize(codecHeight, codecWidth);
				// Dividing by 1000 turns nanoseconds into microseconds: 5,000,000,000 ns becomes
				// 5,000,000 us.
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.start();
			}

			else if (codecType == 2631998) {
				encoder = new H2631998Encoder(codecWidth, codecHeight, this);
				ColorFormatAndRotationHandler.setFrameSize(codecHeight, codecWidth);
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.start();
			}

			else {
				encoder = null;
			}

			encoderStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		return encoder;
	}

	Handler handler = null;

	Animation buttonsSlideDown;
	Animation buttonsSlideUp;
	Animation durationSlideDown;
	Animation durationSlideUp;
	TextView nameView;
	TextView timerView;
	PreviewTouchListener previewTouchListener;
	CallDurationCounter durationCounter = new CallDurationCounter(
			this);
	Animation.AnimationListener buttonsAnimationListener;
	Animation.AnimationListener durationAnimationListener;

	/**
	 * Asks the dialer by broadcast to switch the speaker, then updates speakerOn and the button
	 * background straight away, without waiting for any reply.
	 */
	private void setSpeaker(boolean action) {
		if (action == true) {
			sendDialerGuiIntent("from_call", "start_speaker");
			speakerOn = true;

			speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
		} else {
			sendDialerGuiIntent("from_call", "stop_speaker");
			speakerOn = false;
			int color = getResources().getColor(android.R.color.transparent);
			speakerButton.setBackgroundColor(color);

		}
	}

	/**
	 * Posts UiUpdateTask with code 0 to the main-thread handler, so it can be called from any
	 * thread.
	 */
	final void postUiUpdate() {
		handler.post(new UiUpdateTask(this, (byte) 0));
	}

	/**
	 * Sends a local broadcast with one string extra, msg=reason, for example from_call=reject.
	 */
	private void sendDialerGuiIntent(String msg, String reason) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(msg, reason);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Click handler for the call controls, chosen by view id; an id not listed here does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.endcall_button:
			rejectCall();
			break;


		case R.id.mute_button: {

			// Mute state is kept only in this flag, and the toast, the broadcast and the button
			// background all follow it.
			if (muted == false) {
				Toast.makeText(this, getString(R.string.mute_on),
						Toast.LENGTH_SHORT).show();
				sendDialerGuiIntent("from_call", "start_mute");
				muted = true;

				muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				Toast.makeText(this, getString(R.string.mute_off),
						Toast.LENGTH_SHORT).show();
				sendDialerGuiIntent("from_call", "stop_mute");
				muted = false;
				int color = getResources()
						.getColor(android.R.color.transparent);
				muteButton.setBackgroundColor(color);

			}
			break;

		}

		case R.id.speaker_button: {
			if (speakerOn == true) {
				setSpeaker(false);
			} else {
				setSpeaker(true);
			}
			break;
		}
		case R.id.keypad_button:
			// The drawer's own state, not a local flag, decides whether it opens or closes.
			if (dialpadDrawer.isOpened() == false) {
				dialpadDrawer.open();
				keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				dialpadDrawer.close();
				int color = getResources()
						.getColor(android.R.color.transparent);
				keypadButton.setBackgroundColor(color);

			}
			break;

		case R.id.hold_button: {
			// Flips the shared static flag: the encoder and the audio sender send nothing while it is
			// set. No hold request is signalled.
			onHold = !onHold;
			break;
		}

		case R.id.cameraSwitchButton: {
			Toast.makeText(getApplicationContext(), "Switching Camera",
					Toast.LENGTH_SHORT).show();
			// cameraManager is set only once the encoding surface has been created.
			cameraManager.switchCamera(codecWidth, codecHeight, orientation);
			break;
		}
		}
	}

	/**
	 * Resizes the local preview to 120x160 dp, rounded to the nearest pixel; at density 2.0 that
	 * is (int)(240.5) = 240 by 320 px. If the preview sits at or before the parent's left or top
	 * edge, it is moved in by 45 dp or 60 dp respectively.
	 */
	public final void setMediumPreview() {
		View cameraPreviewParent = (View) cameraPreview.getParent();
		ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
		layoutParams.width = (int) ((120 * density) + 0.5f);
		layoutParams.height = (int) ((160 * density) + 0.5f);
		cameraPreview.setLayoutParams(layoutParams);

		try {
			float cameraX, cameraY, parentX, parentY;
			parentX = cameraPreviewParent.getX();
			parentY = cameraPreviewParent.getY();
			cameraX = cameraPreview.getX();
			cameraY = cameraPreview.getY();
			if (cameraX <= parentX)
				cameraPreview.setX((parentX) + ((45 * density) + 0.5f));
			if (cameraY <= parentY)
				cameraPreview.setY((parentY) + ((60 * density) + 0.5f));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cameraSizeMode = "MEDIUM";
	}

	/**
	 * Sets 75x100 dp, which is 150x200 px at density 2.0; the position is left unchanged.
	 */
	public final void setSmallPreview() {
		ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
		layoutParams.width = (int) ((75 * density) + 0.5f);
		layoutParams.height = (int) ((100 * density) + 0.5f);
		cameraPreview.setLayoutParams(layoutParams);
		cameraSizeMode = "SMALL";
	}

	/**
	 * Dial pad digits, # and *, and delete are consumed here and go nowhere else. Any other key
	 * returns false, so the system handles it, volume and back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		KeyCharacterMap keys = KeyCharacterMap.load(keyEvent.getDeviceId());

		char c = keys.getNumber(keyCode);
		// Only dial pad keys and delete are consumed
		if (!(c >= '0' && c <= '9') && c != '#' && c != '*'
				&& keyCode != KeyEvent.KEYCODE_DEL) {
			return false;
		}
		return true;
	}

	/**
	 * Tells the dialer to reject the call, queues a UI update and stops the remote video receiver;
	 * videoController must already have been set by startPlaying.
	 */
	final void rejectCall() {

		sendDialerGuiIntent("from_call", "reject");
		postUiUpdate();
		videoController.stopReceiving();

		DatagramSocket socket = SIPProvider.datagramSocket;

	}

	/**
	 * Releases the lock only if it exists and is held, so further calls do nothing.
	 */
	public final void releaseWifiLock() {
		if (wifiLock != null) {
			if (wifiLock.isHeld() == true) {
				wifiLock.release();
			}
		}
	}

	/**
	 * A first value above zero restores the content and clears fullscreen, while zero or a
	 * negative value hides it.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		ViewGroup vg = (ViewGroup) window.getDecorView().findViewById(
				android.R.id.content);
		View content = vg.getChildAt(0);
		// Hide the content and go fullscreen while the sensor reads zero
		if (event.values[0] > 0) {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			content.setVisibility(View.VISIBLE);
		} else {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			content.setVisibility(View.INVISIBLE);
		}

		// Flag changes take effect only once the attributes are set back on the window.
		window.setAttributes(layoutParams);

	}

	/**
	 * The arguments shadow the fields. Both are cancelled, and HideControlsTask is scheduled 5000
	 * ms later on a new daemon timer, which the fields then hold for the next restart to cancel.
	 */
	public final void restartHideTimer(Timer hideTimer, TimerTask hideTask) {
		if (hideTimer != null) {
			hideTimer.cancel();
		}

		this.hideTimer = hideTimer = new Timer(true);
		if (hideTask != null)
			hideTask.cancel();

		hideTimer.schedule(this.hideTask = new HideControlsTask(this), 5000);
	}

	/**
	 * Records the tap time. Hidden controls slide back in together with the duration bar, while
	 * visible controls stay up and have their hide timer restarted; GONE is left as it is.
	 */
	public final void toggleControls() {
		lastTapTime = System.currentTimeMillis();
		Log.w("SingleTap", "visilibility : " + controlsLayout.getVisibility());
		if (controlsLayout.getVisibility() == View.INVISIBLE) {
			controlsLayout.setVisibility(View.VISIBLE);
			controlsLayout.startAnimation(buttonsSlideUp);
			durationLayout.setVisibility(View.VISIBLE);
			durationLayout.startAnimation(durationSlideDown);
		} else if (controlsLayout.getVisibility() == View.VISIBLE) {
			restartHideTimer(hideTimer, hideTask);
		}
	}

	/**
	 * Stops and releases any previous player, only logging errors, then builds a player for 264 or
	 * 263 at the codec frame size on the given surface. The player is wrapped in the receiver that
	 * matches codecType, and that receiver is started. Number-format and socket errors are only
	 * logged.
	 */
	final void startPlaying(RenderingSurface surface, boolean useAlternatePlayer) {
		Log.d("VideoCallFrameActivity", "startPlaying() function called");
		try {
			try {
				if (player != null) {
					player.stop();
					player.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (codecType == 264) {
				Log.d(TAG, "H.264");
				if (useAlternatePlayer) {
					player = new AlternateVideoPlayer(264, this);
				} else {
					player = new DefaultVideoPlayer(264, this);
				}
				player.setVideoSize(codecWidth, codecHeight);
				player.setSurface(surface);
				videoController = new H264Receiver(player);
			} else {
				Log.d(TAG, "H.263");
				if (useAlternatePlayer) {
					player = new AlternateVideoPlayer(263, this);
				} else {
					player = new DefaultVideoPlayer(263, this);
				}
				player.setVideoSize(codecWidth, codecHeight);
				player.setSurface(surface);
				// 2631998 uses the same 263 player but gets its own receiver.
				if (codecType == 263) {
					videoController = new H263Receiver(player);
				} else if (codecType == 2631998) {
					videoController = new H2631998Receiver(player);
				}
			}
			videoController.start();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

}
