/*
 * Runs the in-call screen for one call: onCreate builds the views, shows the incoming or outgoing
 * state from the launching intent, fills in the caller's name and photo, and acquires wake and
 * Wi-Fi locks plus a proximity listener. User actions (accept, reject, mute, speaker, Bluetooth,
 * sound, DTMF digits) are not handled here but sent as local broadcasts with the action
 * "com.elvalio.itelmobiledialer.dialerguiintent", while updates come back through a receiver
 * registered for "com.elvalio.dialer.broadcastfromdialer". The static helpers take the activity as
 * a parameter, so listener objects built with a reference to it can drive its views and fields.
 * onDestroy undoes onCreate: it restores the volume stream, unregisters the receiver, sends stop
 * commands for toggles still on and releases the locks.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.AudioSessionState;
import com.elvalio.itelmobiledialer.media.LinkQualityStats;
import com.elvalio.itelmobiledialer.media.MediaSessionState;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DtmfToneGenerator;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Allows calls to APIs newer than the minimum SDK, such as getProfileProxy; each such call sits
 * behind a runtime check of Build.VERSION.SDK_INT.
 */
@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements SensorEventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared static state is reset for each new call screen, so values left by a previous call
        // do not carry over.
        speakerEnabled = false;
        this.pressCount = 0;
        MediaSessionState.counter = 0;
        AudioSessionState.counter = 0;
        // Kept so onDestroy can give the volume keys back the stream they had before this screen
        // changed it to ring or voice call.
        this.savedVolumeStream = this.getVolumeControlStream();
        setContentView(R.layout.callframe);

        // Created on the UI thread, so the sensor callbacks and the delayed quality-bar runnable
        // below both run on the UI thread.
        this.handler = new Handler();

        this.qualityBar = (LinearLayout) this.findViewById(R.id.quality_bar);
        this.qualityBar.setVisibility(View.INVISIBLE);
        this.linkQualityText = (TextView) this.findViewById(R.id.link_quality);
        this.linkQualityImage = (ImageView) this.findViewById(R.id.link_quality_image);

        this.soundControlButton = (ImageView) this.findViewById(R.id.sound_control_button);
        this.soundControlPanel = (LinearLayout) this.findViewById(R.id.sound_control_panel);

        this.dialpadDrawer = (MultiDirectionSlidingDrawer) this.findViewById(R.id.dialpad_drawer);
        this.handleImage = (ImageView) this.findViewById(R.id.handle);
        // Both drawer listeners get this activity so they can update its views when the dialpad
        // opens or closes.
        this.dialpadDrawer.setOnDrawerCloseListener(new CallFrameDtmfCloseListener(this));

        this.dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));

        this.endCallButtonSpace = (LinearLayout) this.findViewById(R.id.endcall_button_space);
        this.acceptDeclineButtonSpace = (LinearLayout) this.findViewById(R.id.accept_decline_button_space);
        this.statusView = (TextView) this.findViewById(R.id.statustview);
        this.timerView = (TextView) this.findViewById(R.id.timertview);
        this.numberView = (TextView) this.findViewById(R.id.numtview);
        this.nameView = (TextView) this.findViewById(R.id.nametview);
        this.enterNumberView = (TextView) this.findViewById(R.id.enternumber);
        this.contactImage = (ImageView) this.findViewById(R.id.contact_image);
        this.muteButton = (ToggleButton) this.findViewById(R.id.mute_button);

        this.muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));
        this.bluetoothButton = (ToggleButton) this.findViewById(R.id.bluetooth_button);

        this.bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));

        this.speakerButton = (ToggleButton) this.findViewById(R.id.speaker_button);

        this.speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
        this.soundButton = (ToggleButton) this.findViewById(R.id.sound_button);

        this.soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));

        this.muteButtonBack = (LinearLayout) this.findViewById(R.id.mute_button_back);
        this.bluetoothButtonBack = (LinearLayout) this.findViewById(R.id.bluetooth_button_back);
        this.speakerButtonBack = (LinearLayout) this.findViewById(R.id.speaker_button_back);
        this.soundButtonBack = (LinearLayout) this.findViewById(R.id.sound_button_back);

        this.inControlSeekBar = (SeekBar) this.findViewById(R.id.in_control);
        this.inControlSeekBar.setOnSeekBarChangeListener(new InControlSeekBarListener(this));

        this.outControlSeekBar = (SeekBar) this.findViewById(R.id.out_control);
        this.outControlSeekBar.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));

        this.linkQualityText.setVisibility(View.GONE);
        this.linkQualityImage.setVisibility(View.GONE);

        // Chooses which audio toggles to show by platform level: below 9 only mute and sound, 9
        // and 10 mute and Bluetooth, 11 and up mute, speaker and Bluetooth. Each toggle's
        // background container is shown or hidden together with the toggle.
        if (Build.VERSION.SDK_INT < 9) {
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.GONE);
            this.bluetoothButtonBack.setVisibility(View.GONE);
            this.muteButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.GONE);
            this.bluetoothButton.setVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.GONE);
            this.bluetoothButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.GONE);
            this.bluetoothButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.GONE);
        } else {
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.VISIBLE);
            this.bluetoothButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.VISIBLE);
            this.bluetoothButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.GONE);
        }

        this.dtmfToneGenerator = new DtmfToneGenerator();

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Default layout is accept/decline showing and the end-call row gone; the "from_dialer"
        // extra below may change this.
        this.acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
        this.endCallButtonSpace.setVisibility(View.GONE);

        // Must be registered before acceptCall can run below, so replies to that request reach
        // this screen; the same receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        String from = getIntent().getStringExtra("from_dialer");
        if (from != null) {
            // "incoming" routes the volume keys to the ring stream and keeps accept/decline;
            // "outgoing" moves straight to the calling layout. Any other value, or no extra,
            // leaves the defaults above with the status text unchanged.
            if (from.compareTo("incoming") == 0) {
                this.statusView.setText(getString(R.string.incoming_call));
                this.setVolumeControlStream(AudioManager.STREAM_RING);
                this.findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
            } else if (from.compareTo("outgoing") == 0) {
                this.statusView.setText(getString(R.string.calling));
                this.showCallingState();
            }
        }

        String number = getIntent().getStringExtra("number");
        this.numberView.setText(number);
        // With no matching contact the name falls back to the "unknown" string; the number is
        // still shown as passed in, even if null.
        String name = ContactHelper.getContactName(this, number);
        if (name == null) {
            name = getString(R.string.unknown);
        }
        this.nameView.setText(name);
        // A decoded photo is used first, then the photo URI; if both are null the image keeps
        // whatever the layout gives it.
        Bitmap bitmap = ContactHelper.getContactPhoto(this, number);
        if (bitmap == null) {
            Uri uri = ContactHelper.getContactPhotoUri(this, number);
            if (uri != null) {
                this.contactImage.setImageURI(uri);
            }
        } else {
            this.contactImage.setImageBitmap(bitmap);
        }

        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        try {
            // If creating the wake lock throws, wakeLock stays null and both the acquire below and
            // the release in onDestroy are skipped.
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
        } catch (Exception e) {

        }

        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Set when the call was already answered elsewhere, so the accept request is sent without
        // waiting for the accept button.
        if (getIntent().getBooleanExtra("fromDialogue", false)) {
            acceptCall();
        }

        this.sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);

        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }

        // These flags let the call screen appear over the lock screen, wake the display and keep
        // it on for the whole call.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A full-mode Wi-Fi lock keeps the radio active while the screen is dimmed or hidden. A
        // failure is only logged, and onDestroy releases the lock only if it exists and is held.
        try {
            WifiManager mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            this.wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }
    }

    // Restores the colour of the label last highlighted for this seek bar.
    static void resetSeekBarLabel(CallFrameGUIActivity activity, SeekBar bar) {
        // Any bar other than the in_control bar is treated as the out bar. The stored name is
        // turned into a view id at run time with getIdentifier, so it must match a TextView id in
        // the layout.
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = activity.inControlId;
        } else {
            labelId = activity.outControlId;
        }
        if (labelId != null) {
            ((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
                    .setTextColor(Color.WHITE);
        }
    }

    // Highlights the label matching the seek bar's new level and remembers it.
    static void highlightSeekBarLabel(CallFrameGUIActivity activity, SeekBar bar, int level) {
        // The label id is built from the level, for example level 3 on the in bar gives
        // "in_control_3". It is stored so the next resetSeekBarLabel call can turn that label
        // white again before a new one is highlighted.
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = "in_control_" + level;
            activity.inControlId = labelId;
        } else {
            labelId = "out_control_" + level;
            activity.outControlId = labelId;
        }
        ((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
                .setTextColor(Color.GREEN);
    }

    /**
     * Clears the press counter and always returns 0, so a caller can use the call as an
     * expression.
     */
    static int resetPressCount(CallFrameGUIActivity activity) {
        activity.pressCount = 0;
        return 0;
    }

    /**
     * Only sets a flag; onResume acts on it the next time the screen comes to the front and then
     * clears it.
     */
    static boolean requestBluetoothResume(CallFrameGUIActivity activity) {
        activity.resumeBluetooth = true;
        return true;
    }

    /**
     * Used as the click handler for the call buttons and dialpad keys; ids not listed fall through
     * and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.endcall_button:
                this.rejectCall();
                break;
            case R.id.accept_button:
                this.acceptCall();
                break;
            case R.id.decline_button:
                this.rejectCall();
                break;
            case R.id.sound_control_button:
            // The gain button and the panel's close button share one toggle, so either one opens a
            // closed panel or closes an open one; soundControlOpen records which state is showing.
            case R.id.close_button:
                if (!this.soundControlOpen) {
                    this.soundControlButton.setImageResource(R.drawable.gain_on);
                    this.soundControlPanel.setVisibility(View.VISIBLE);
                } else {
                    this.soundControlButton.setImageResource(R.drawable.gain_off);
                    this.soundControlPanel.setVisibility(View.GONE);
                }
                this.soundControlOpen = !this.soundControlOpen;
                break;
            case R.id.cp_one:
                // Each dialpad key does three things in order: sends the character to the call as
                // a DTMF request, appends it to the entered-digits view, and plays a local tone.
                // Tone indexes are the digit itself for 0 to 9, 10 for '*' and 11 for '#'.
                this.sendGuiIntent("send_dtmf", "1");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "1");
                dtmfToneGenerator.play(1);
                break;
            case R.id.cp_two:
                this.sendGuiIntent("send_dtmf", "2");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "2");
                dtmfToneGenerator.play(2);
                break;
            case R.id.cp_three:
                this.sendGuiIntent("send_dtmf", "3");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "3");
                dtmfToneGenerator.play(3);
                break;
            case R.id.cp_four:
                this.sendGuiIntent("send_dtmf", "4");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "4");
                dtmfToneGenerator.play(4);
                break;
            case R.id.cp_five:
                this.sendGuiIntent("send_dtmf", "5");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "5");
                dtmfToneGenerator.play(5);
                break;
            case R.id.cp_six:
                this.sendGuiIntent("send_dtmf", "6");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "6");
                dtmfToneGenerator.play(6);
                break;
            case R.id.cp_seven:
                this.sendGuiIntent("send_dtmf", "7");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "7");
                dtmfToneGenerator.play(7);
                break;
            case R.id.cp_eight:
                this.sendGuiIntent("send_dtmf", "8");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "8");
                dtmfToneGenerator.play(8);
                break;
            case R.id.cp_nine:
                this.sendGuiIntent("send_dtmf", "9");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "9");
                dtmfToneGenerator.play(9);
                break;
            case R.id.cp_star:
                this.sendGuiIntent("send_dtmf", "*");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "*");
                dtmfToneGenerator.play(10);
                break;
            case R.id.cp_zero:
                this.sendGuiIntent("send_dtmf", "0");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "0");
                dtmfToneGenerator.play(0);
                break;
            case R.id.cp_hash:
                this.sendGuiIntent("send_dtmf", "#");
                this.enterNumberView.setText(this.enterNumberView.getText().toString() + "#");
                dtmfToneGenerator.play(11);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateUtil.onResume();
        // If the signalling state is READY when the screen comes back, no call is in progress, so
        // the screen closes instead of showing stale call state.
        if (SIPProvider.callState == CallState.READY) {
            this.finish();
        } else {
            // A pending Bluetooth resume is honoured only if the adapter is on. On 11 and up the
            // headset profile is re-bound through a listener; if the adapter is off, the toggle is
            // unchecked instead. On 9 and 10 with the adapter on, nothing happens. In every case
            // the flag is cleared.
            if (this.resumeBluetooth && Build.VERSION.SDK_INT >= 11 && this.bluetoothAdapter.isEnabled()) {
                this.profileListener = new ResumeBluetoothProfileListener(this);
                this.bluetoothAdapter.getProfileProxy(this, this.profileListener, BluetoothProfile.HEADSET);
            } else if (this.resumeBluetooth && !this.bluetoothAdapter.isEnabled()) {
                this.bluetoothButton.setChecked(false);
            }
            this.resumeBluetooth = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        this.setVolumeControlStream(this.savedVolumeStream);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialerReceiver);
        // Toggles still on when the screen closes are turned off through the same commands their
        // listeners send, so speaker, mute or Bluetooth routing does not stay on after the call
        // screen goes.
        if (this.speakerButton.isChecked()) {
            this.sendGuiIntent("from_call", "stop_speaker");
        }
        if (this.muteButton.isChecked()) {
            this.sendGuiIntent("from_call", "stop_mute");
        }
        if (this.bluetoothButton.isChecked()) {
            this.sendGuiIntent("from_call", "stop_bluetooth");
        }

        // The sensor listener is removed so proximity events no longer reach this finished
        // activity; isHeld is checked first so a lock that was never acquired is not released.
        this.sensorManager.unregisterListener(CallFrameGUIActivity.this);
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
        super.onDestroy();
    }

    /**
     * Hides the bar at once, then posts a runnable on the UI handler that runs 200 ms later.
     */
    final void hideQualityBar() {
        this.qualityBar.setVisibility(View.INVISIBLE);
        this.handler.postDelayed(new HideQualityBarRunnable(this, (byte) 0), 200);
    }

    /**
     * Every command from this screen uses the same action with a single key/value extra, for
     * example key "from_call" with "accept", or key "send_dtmf" with a digit.
     * LocalBroadcastManager delivers it only inside this app's process.
     */
    final void sendGuiIntent(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is mapped to its number character through the device's key map, so hardware
        // digit, '*' and '#' keys are recognised whatever their key codes are.
        int deviceId = event.getDeviceId();
        KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(deviceId);
        char character = (char) keyCharacterMap.getNumber(keyCode);
        // Digits, '#', '*' and key code 67 (KEYCODE_DEL) skip this block and are reported as
        // handled. The call key accepts and the end-call key rejects. Every other key returns
        // false so the system handles it as usual.
        if ((character < '0' || character > '9') && character != '#' && character != '*' && keyCode != 67) {
            if (keyCode == KeyEvent.KEYCODE_CALL) {
                this.acceptCall();
            } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
                this.rejectCall();
            } else {
                return false;
            }
        }
        return true;
    }

    private void acceptCall() {
        this.sendGuiIntent("from_call", "accept");
    }

    private void rejectCall() {
        // Rejecting also hides the link-quality bar, since no quality readings are expected once
        // the call is ending.
        this.sendGuiIntent("from_call", "reject");
        this.hideQualityBar();
    }

    final void showCallingState() {
        // From here on the volume keys control the voice-call stream, and the accept/decline row
        // gives way to the end-call row.
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        this.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);

    }
    private WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private int mode = 1;
    private final boolean pendingFlag = false;
    ImageView handleImage;
    private BroadcastReceiver dialerReceiver;
    TextView statusView, timerView;
    private TextView numberView, nameView, enterNumberView;
    private ImageView contactImage;
    private LinearLayout soundButtonBack;
    private LinearLayout muteButtonBack;
    private ToggleButton muteButton;
    ToggleButton bluetoothButton;
    private ToggleButton speakerButton;
    private ToggleButton soundButton;
    private MultiDirectionSlidingDrawer dialpadDrawer;
    private Handler handler;
    ImageView linkQualityImage;
    TextView linkQualityText;
    private SeekBar inControlSeekBar;
    private SeekBar outControlSeekBar;
    LinearLayout qualityBar;
    DtmfToneGenerator dtmfToneGenerator;

    int lastState;
    int pendingRequest;
    BluetoothHeadset bluetoothHeadset;
    BluetoothAdapter bluetoothAdapter = null;
    boolean resumeBluetooth = false;
    int bluetoothState = 0;
    private BluetoothDevice bluetoothDevice = null;

    private BluetoothProfile.ServiceListener profileListener;
    private ViewGroup soundControlPanel;
    /**
     * Static and volatile so code outside this activity sees the current speaker state; setSpeaker
     * writes it and onCreate resets it to false.
     */
    public static volatile boolean speakerEnabled;
    private LinearLayout speakerButtonBack;
    private LinearLayout bluetoothButtonBack;
    private LinearLayout endCallButtonSpace;
    private LinearLayout acceptDeclineButtonSpace;
    /**
     * Holds the stream captured in onCreate until onDestroy restores it.
     */
    private int savedVolumeStream;
    private ImageView soundControlButton;
    private boolean soundControlOpen = false;
    /**
     * Names of the label views last highlighted for each gain bar; both start at level 1.
     */
    String inControlId = "in_control_1";
    String outControlId = "out_control_1";

    /**
     * The receiver is built in the constructor so it already exists when onCreate registers it and
     * onDestroy unregisters it.
     */
    public CallFrameGUIActivity() {
        this.dialerReceiver = new CallFrameBroadcastReceiver(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The first child of the content frame is the root of the call layout, so hiding it blanks
        // the whole screen while the window stays up.
        ViewGroup viewGroup = ((ViewGroup) (window.getDecorView().findViewById(android.R.id.content)));
        View view = viewGroup.getChildAt(0);

        if (event.values[0] > 0) {
            // Nothing close to the proximity sensor: show the call screen
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            view.setVisibility(View.VISIBLE);
        } else {
            // Something close to the sensor, e.g. the phone held to the ear: hide the call screen
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            view.setVisibility(View.INVISIBLE);
        }
        // The changed flags take effect only once the parameters are set back on the window.
        window.setAttributes(params);
    }

    /**
     * Turning on with the adapter off first asks the system to enable Bluetooth, using request
     * code 100; onActivityResult then calls this method again, which now takes the enabled branch.
     * On 11 and up the headset profile proxy is requested and its listener continues the work;
     * below 11 the start command is sent right away.
     */
    final void setBluetoothOn(boolean bluetoothOn) {
        if (bluetoothOn) {
            if (!this.bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableIntent, 100);
            } else {
                if (Build.VERSION.SDK_INT >= 11) {
                    this.profileListener = new EnableBluetoothProfileListener(this);
                    this.bluetoothAdapter.getProfileProxy(this, this.profileListener, BluetoothProfile.HEADSET);
                } else {
                    Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
                    this.sendGuiIntent("from_call", "start_bluetooth");
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
            this.sendGuiIntent("from_call", "stop_bluetooth");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code used by setBluetoothOn is handled. If the user refuses, the toggle
        // is unchecked so it matches the radio; if the unchecking fires the toggle's listener,
        // that turns off routing that never started.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                this.setBluetoothOn(true);
            } else {
                this.bluetoothButton.setChecked(false);
            }
        }
    }

    /**
     * Sends the command without checking the current state, so a repeated value sends the same
     * command again.
     */
    static void setMute(CallFrameGUIActivity activity, boolean mute) {
        if (mute) {
            activity.sendGuiIntent("from_call", "start_mute");
        } else {
            activity.sendGuiIntent("from_call", "stop_mute");
        }
    }

    /**
     * The static flag is updated together with the command, so readers of speakerEnabled follow
     * the last request made rather than any confirmed state.
     */
    static void setSpeaker(CallFrameGUIActivity activity, boolean speakerOn) {
        if (speakerOn) {
            activity.sendGuiIntent("from_call", "start_speaker");
            speakerEnabled = true;
        } else {
            activity.sendGuiIntent("from_call", "stop_speaker");
            speakerEnabled = false;
        }
    }

    /**
     * The logic is inverted compared with the other toggles: a checked value means sound off, so
     * true sends "stop_sound".
     */
    static void setSoundOff(CallFrameGUIActivity activity, boolean soundOff) {
        if (soundOff) {
            activity.sendGuiIntent("from_call", "stop_sound");
        } else {
            activity.sendGuiIntent("from_call", "start_sound");
        }
    }

    /**
     * With nothing received since the last reset, the screen shows a network error and the
     * counters are left as they are. Otherwise the missing count is divided by 5 with integer
     * division and both counters are cleared for the next interval. For example, 150 missing gives
     * 30, which falls in the 21–40 band and shows medium. Values up to 20 show good, and anything
     * above 40 shows poor. The text and icon are made visible only in this branch.
     */
    static void updateLinkQuality(CallFrameGUIActivity activity) {
        if (LinkQualityStats.getReceivedCount() == 0) {
            activity.linkQualityText.setText(activity.getString(R.string.quality_network_error));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            int missingPercent = LinkQualityStats.getMissingCount() / 5;
            LinkQualityStats.resetMissingCount();
            LinkQualityStats.resetReceivedCount();
            Log.i("callquality", "missing % is " + missingPercent);
            if (missingPercent <= 20) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_good));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
            } else if (missingPercent <= 40) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_medium));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
            } else {
                activity.linkQualityText.setText(activity.getString(R.string.quality_poor));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
            }
            activity.linkQualityText.setVisibility(View.VISIBLE);
            activity.linkQualityImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset to zero in onCreate and by resetPressCount.
     */
    int pressCount = 0;
    private final int pressThreshold = 5;
}
