/*
 * Runs a chat screen for one contact or for a group. It reads the recipient or the member numbers
 * from the launching intent and loads messages through a cursor loader into the list adapter.
 * Text, files, photos, videos and recordings go out as local broadcasts that carry an action key
 * and a number-and-body pair. Updates come in through a receiver registered for the message intent
 * action. The current recipient lives in static fields, so each instance saves them in onPause and
 * puts them back in onRestart. Attachments and contact picks start other activities, and
 * onActivityResult dispatches their results by request code.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtil;
import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.DimensionUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtil;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.UriPathResolver;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the loader callbacks for the message cursor and the listener interfaces for the
 * popup, attachment pad, recorder and option callbacks; the static helpers below act on the
 * instance passed to them.
 */
public class SendMessageActivity extends FragmentActivity
        implements android.support.v4.app.LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener, AttachmentListener, AudioRecordListener, OnOptionClickedListener {
    /**
     * Set just before an outgoing text is broadcast; the next non-null onLoadFinished scrolls to
     * the end and then clears it.
     */
    public static boolean sendingMessage = false;
    /**
     * True from onResume until onPause of any instance; onDestroy reads it to see whether some
     * chat screen resumed after this one paused.
     */
    public static boolean resumed = false;
    /**
     * Normalized number of the one-to-one recipient, shared by every instance; sendTextMessage and
     * sendFile address it, and onDestroy resets it to an empty string when no instance is resumed.
     */
    public static String remoteNumber = "";
    public static boolean isGroupChat = false;
    /**
     * Passed as the compose extra when onActivityResult reopens the chat for a picked contact.
     */
    public static String composeText = "";
    public static String draftText = "";
    /**
     * Read and cleared by onDismiss, which then opens the contact picker.
     */
    public static boolean pendingContactPick = false;
    /**
     * Path of the file prepared for a camera photo, read back when the capture result arrives;
     * being static, it is kept across instances in the same process.
     */
    private static String capturedFilePath = null;
    /**
     * Taken from the screen width to give maxPopupWidth in onCreate.
     */
    private static float popupWidthDp = 150;
    public static String groupId;
    public static Long lastMessageTime;
    public MessageOptionsPopup optionsPopup;
    ChatMessageAdapter chatAdapter;
    /**
     * Maps each participant number to the contact name shown for it, or to the number itself when
     * no name is found.
     */
    HashMap participantNames;
    CallLogManager callLogManager;
    ChatHelper chatHelper;
    /**
     * Normalized group member numbers from the intent; stays null for a one-to-one chat.
     */
    String[] selectedNumbers;
    Map participantMap = new HashMap();
    HashSet pendingRequests;
    int listItemWidth;
    Bitmap placeholderBitmap;
    Bitmap videoPlaceholderBitmap;
    Bitmap fileIconBitmap;
    CountDownTimer timeoutTimer = null;
    View optionsLayout;
    String groupName;
    private Handler uiHandler;
    private boolean initialLoad = false;
    private final int pageSize = 50;
    /**
     * Cursor count recorded after a load that scrolled, compared with currentCount on a later load
     * to tell whether the row count changed.
     */
    private int lastCount = 0;
    int currentCount = 0;
    int currentPage = 1;
    /**
     * Page of the previous finished load; onLoadFinished copies currentPage into it at the end, so
     * a change of page is acted on once.
     */
    private int previousPage = 1;
    boolean hasMoreMessages = false;
    Rect anchorRect;
    Rect anchorRectCopy;
    int popupOffsetX;
    int popupOffsetY;
    int popupMargin;
    int popupGap;
    FrameLayout emoPadContainer;
    private int screenWidth;
    int screenHeight;
    int maxPopupWidth;
    EditText messageInput = null;
    ListView messageList = null;
    int currentItem;
    private LinearLayout showOptionsLayout = null;
    private ImageView emoPadIcon = null;
    ImageView presenceIcon = null;
    TextView nameView = null;
    private TextView numberView = null;
    private LinearLayout contactInfoBar = null;
    ImageButton sendButton = null;
    private ImageButton emoticonButton = null;
    ImageButton soundButton = null;
    /**
     * Created with this instance, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new MessageBroadcastReceiver(this);
    int thumbSize;
    private boolean loadingMore = false;
    private volatile boolean active = true;
    private boolean canAddMembers = true;
    private boolean canEditGroup = true;
    private final int pageLimit = 100;
    private String composeMessage = "";
    AsyncImageLoader imageLoader;
    ImageButton fileTransferButton;
    Bitmap audioIconBitmap;
    ImageView menuButton;
    /**
     * Id of the pad button last pressed; togglePad hides the pad when the same button is pressed
     * while the pad is showing.
     */
    int currentItemOnLongClick;
    // The shared recipient as this screen left it, put back when it shows again.
    private String pausedNumber;
    String pausedGroupId;
    private boolean pausedGroupChat;

    /**
     * Shows the two views that onCreate hides when canEditGroup is false.
     */
    static void showMessageControls(SendMessageActivity activity) {
        activity.menuButton.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    // Shows the pad for the pressed button, or hides it when the same button is pressed again.
    static void togglePad(SendMessageActivity activity, View view) {
        if (activity.currentItemOnLongClick == view.getId() && activity.emoPadContainer.getVisibility() == 0) {
            activity.emoPadContainer.setVisibility(View.GONE);
        } else {
            activity.currentItemOnLongClick = view.getId();
            activity.emoPadContainer.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.button_emoticon) {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new EmoticonPadFragment(), "emopadfragment").commit();
            } else if (view.getId() == R.id.button_filetransfer) {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new FileTransferFragment(), "filetransferfragment").commit();
            } else if (view.getId() == R.id.button_sound) {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    /**
     * Broadcasts the new name for the current group first, then updates the stored name and the
     * header, which change locally whether or not anything handles the broadcast.
     */
    static void renameGroup(SendMessageActivity activity, String name) {
        activity.sendDialerAction("changegroupname", groupId, name);
        activity.groupName = name;
        activity.nameView.setText(name);
    }

    /**
     * Sends one key-value extra on the dialer action; unlike sendDialerAction, the value is a
     * plain string rather than a pair.
     */
    static void sendDialerExtra(SendMessageActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Removes any dialog already attached under the same tag before showing the member list, so at
     * most one stays; adding the transaction to the back stack lets back pop it.
     */
    static void showMembersDialog(SendMessageActivity activity, String[] numbers) {
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        GroupMembersDialog.newInstance(numbers, activity.groupName, groupId).show(transaction, "dialog");
    }

    /**
     * The numbers travel joined by semicolons in the first slot and the name in the second, so
     * {"111","222"} with "Team" becomes {"111;222","Team"}.
     */
    static void createGroup(SendMessageActivity activity, String[] numbers, String name) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("creategroup", new String[]{CallDurationFormatter.join(";", numbers), name});
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * When registered with an empty input nothing happens; when not registered, a toast appears
     * and the typed text stays. Group messages are addressed by groupId, one-to-one messages by
     * the normalized remote number, and the input is cleared only after the broadcast.
     */
    static void sendTextMessage(SendMessageActivity activity) {
        String text = activity.messageInput.getText().toString();
        if (SIPProvider.registered) {
            if (!activity.messageInput.getText().toString().equals("")) {
                sendingMessage = true;
                if (groupId == null) {
                    activity.sendDialerAction("outgoingmessage", activity.callLogManager.normalizeNumber(remoteNumber), text);
                } else {
                    activity.sendDialerAction("outgoinggroupmessage", groupId, text);
                }
                activity.messageInput.setText("");
            }
        } else {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Arms the scroll handling in onLoadFinished; in this class only this method sets initialLoad,
     * and it always returns true.
     */
    static boolean markInitialLoad(SendMessageActivity activity) {
        activity.initialLoad = true;
        return true;
    }

    // Loader finished: hand the cursor to the adapter and restore the list position.
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // A null cursor leaves the adapter and every counter untouched.
        Cursor newCursor = (Cursor) data;
        if (newCursor != null) {
            chatAdapter.swapCursor(newCursor);
            // The literal 50 matches pageSize. A currentCount of 30 puts currentItem at 30 and
            // marks more messages available; a currentCount of 80 caps currentItem at 50 and marks
            // none.
            if (currentCount < 50) {
                this.currentItem = this.currentCount;
                this.hasMoreMessages = true;
            } else {
                SendMessageActivity.this.currentItem = 50;
                SendMessageActivity.this.hasMoreMessages = false;
            }
            Log.d("Position", "" + this.currentItem);
            // Until initialLoad is set, no scroll is posted. After that, a just-sent message
            // scrolls to the end, a page change with a different count scrolls to the new rows,
            // and a page change with the same count scrolls to the bottom. An unchanged page and
            // count only marks more messages again. Scrolls are posted to the list rather than run
            // here.
            if (initialLoad) {
                if (sendingMessage) {
                    messageList.post(new ScrollToEndRunnable(this));
                    lastCount = newCursor.getCount();
                } else if (currentPage != previousPage && currentCount != lastCount) {
                    messageList.post(new ScrollToNewRunnable(this));
                    lastCount = newCursor.getCount();
                } else if (currentPage != previousPage && currentCount == lastCount) {
                    SendMessageActivity.this.hasMoreMessages = true;
                    messageList.post(new ScrollToBottomRunnable(this));
                } else if (currentPage == previousPage && currentCount == lastCount) {
                    SendMessageActivity.this.hasMoreMessages = true;
                }
            }
            // Cleared on every non-null load, so a send flag never carries into a later load.
            sendingMessage = false;
            previousPage = currentPage;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean canShowPopup = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_message);
        getWindow().setSoftInputMode(3);
        this.uiHandler = new Handler();
        this.callLogManager = CallLogManager.getInstance(this);
        // These extras overwrite static fields that every instance shares, replacing whatever an
        // earlier chat screen stored.
        groupId = getIntent().getStringExtra("groupid");
        this.groupName = getIntent().getStringExtra("groupname");
        // A missing or empty group name falls back to the text "Group".
        if (this.groupName == null || this.groupName.length() == 0) {
            this.groupName = "Group";
        }
        remoteNumber = getIntent().getStringExtra("number");
        remoteNumber = this.callLogManager.normalizeNumber(remoteNumber);
        boolean createGroup = getIntent().getBooleanExtra("create_group", false);
        // Popup offsets are converted from fixed sizes to pixels with the current display metrics;
        // both offsets are negated.
        this.popupOffsetX = -((int) TypedValue.applyDimension(1, 40, getResources().getDisplayMetrics()));
        this.popupOffsetY = -((int) TypedValue.applyDimension(1, 190, getResources().getDisplayMetrics()));
        this.popupMargin = (int) TypedValue.applyDimension(1, 5, getResources().getDisplayMetrics());
        this.optionsPopup = new MessageOptionsPopup(this);
        this.optionsPopup.setOnDismissListener(this);
        this.participantNames = new HashMap();
        // The raw extra is read again here, so the null test below sees whether the intent named a
        // single number; it is normalized again only in the else branch.
        remoteNumber = getIntent().getStringExtra("number");
        if (remoteNumber == null) {
            // Without a single number, a "selectednumbers" array makes this a group chat, and each
            // member is normalized into selectedNumbers in the same order.
            String[] numbers = getIntent().getStringArrayExtra("selectednumbers");
            if (numbers != null) {
                isGroupChat = true;
                this.selectedNumbers = new String[numbers.length];
                Log.d("MobileDialer", "Group members ");
                for (int i = 0; i < numbers.length; i++) {
                    this.selectedNumbers[i] = this.callLogManager.normalizeNumber(numbers[i]);
                    Log.d("MobileDialer", "" + this.selectedNumbers[i]);
                }
            }
        } else {
            isGroupChat = false;
            remoteNumber = this.callLogManager.normalizeNumber(remoteNumber);
        }
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Below API 13 the deprecated Display width is used; from 13 on, getSize fills a Point.
        // The same split repeats for the height and for the thumbnail size.
        if (Build.VERSION.SDK_INT < 13) {
            this.screenWidth = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            this.screenWidth = size.x;
        }
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT < 13) {
            this.screenHeight = display.getHeight();
        } else {
            Point p1 = new Point();
            display.getSize(p1);
            this.screenHeight = p1.y;
        }
        // Room left for the popup once popupWidthDp, converted by DimensionUtil, is taken from the
        // screen width.
        this.maxPopupWidth = this.screenWidth - DimensionUtil.dpToPx(popupWidthDp, this);
        this.showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        this.showOptionsLayout.setVisibility(View.GONE);
        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        this.messageInput = (EditText) findViewById(R.id.message_out);
        this.messageInput.setOnEditorActionListener(new EditorActionListener(this));
        // The text watcher is attached only when file transfer is enabled in a one-to-one chat,
        // the same case in which the send button starts hidden at the end of onCreate.
        if (SIPProvider.getConfig().FILE_TRANSFER && !isGroupChat) {
            this.messageInput.addTextChangedListener(new MessageTextWatcher(this));
        }
        this.messageList = (ListView) findViewById(R.id.message_list);
        this.messageList.requestFocus();
        this.chatAdapter = new ChatMessageAdapter(this);
        this.messageList.setAdapter(this.chatAdapter);
        // Loader id 0 with this activity as callback: onCreateLoader builds the message loader and
        // onLoadFinished receives its cursor.
        getSupportLoaderManager().initLoader(0, null, this);
        this.sendButton = (ImageButton) findViewById(R.id.button_send);
        this.sendButton.setOnClickListener(new SendClickListener(this));
        this.emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);
        this.fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
        this.fileTransferButton.setOnClickListener(new FileTransferClickListener(this));
        this.emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        this.emoticonButton.setOnClickListener(new EmoticonClickListener(this));
        this.soundButton = (ImageButton) findViewById(R.id.button_sound);
        this.soundButton.setOnClickListener(new SoundClickListener(this));
        this.presenceIcon = (ImageView) findViewById(R.id.state);
        this.nameView = (TextView) findViewById(R.id.name);
        this.numberView = (TextView) findViewById(R.id.number);
        if (isGroupChat) {
            this.presenceIcon.setVisibility(View.GONE);
        }
        // An online status of 1 shows the online icon and any other value shows offline. The
        // presence status read below then overrides this for values 1 to 4 and leaves it for any
        // other value.
        if (this.callLogManager.getOnlineStatus(remoteNumber) == 1) {
            this.presenceIcon.setImageResource(android.R.drawable.presence_online);
        } else {
            this.presenceIcon.setImageResource(android.R.drawable.presence_offline);
        }
        if (isGroupChat) {
            updateParticipants();
            // A group without an id yet shows the given name and disables input with a waiting
            // hint; an existing group shows its stored name instead of the intent's.
            if (groupId == null) {
                this.nameView.setText(this.groupName);
                this.messageInput.setEnabled(false);
                this.messageInput.setHint("Please wait...");
            } else {
                this.groupName = CallLogManager.getInstance(this).getGroupName(groupId);
                this.nameView.setText(this.groupName);
            }
        } else {
            // A one-to-one contact without a saved name shows the number as the name and an
            // unknown label in the number line.
            String nameString = ContactHelper.getContactName(this, remoteNumber);
            if (nameString == null || nameString.equals("")) {
                this.nameView.setText(remoteNumber);
                this.numberView.setText(R.string.unknown);
                this.participantNames.put(remoteNumber, remoteNumber);
            } else {
                this.nameView.setText(nameString);
                this.numberView.setText(remoteNumber);
                this.participantNames.put(remoteNumber, nameString);
            }
        }
        int state = this.callLogManager.getPresenceStatus(remoteNumber);
        if (state == 1) {
            this.presenceIcon.setImageResource(android.R.drawable.presence_online);
        } else if (state == 4) {
            this.presenceIcon.setImageResource(android.R.drawable.presence_offline);
        } else if (state == 2) {
            this.presenceIcon.setImageResource(android.R.drawable.presence_busy);
        } else if (state == 3) {
            this.presenceIcon.setImageResource(android.R.drawable.presence_away);
        }
        this.contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        this.contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));
        this.menuButton = (ImageView) findViewById(R.id.imageViewMenu);
        this.menuButton.setOnClickListener(new MenuClickListener(this));
        this.optionsLayout = findViewById(R.id.include_options_layout);
        TextView addPeopleView = (TextView) findViewById(R.id.textViewAddPeople);
        TextView chatHistoryview = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeopleView = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView renameGroupView = (TextView) findViewById(R.id.textViewChangeGroupName);
        if (!isGroupChat) {
            chatHistoryview.setVisibility(View.GONE);
            removePeopleView.setVisibility(View.GONE);
            renameGroupView.setVisibility(View.GONE);
        }
        // Permissions are read only for a known group id; otherwise both flags keep their default
        // of true and every control stays shown.
        if (groupId != null) {
            this.canAddMembers = CallLogManager.getInstance(this).getAddMemberPermission(groupId) == 1;
            if (CallLogManager.getInstance(this).getEditGroupPermission(groupId) == 1) {
                canShowPopup = true;
            }
            this.canEditGroup = canShowPopup;
        }
        // Without edit permission, the menu and the whole sending layout are hidden, so nothing
        // can be typed or sent from this screen.
        if (!this.canEditGroup) {
            this.menuButton.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }
        // The add-member permission controls the remove-people entry.
        if (!this.canAddMembers) {
            removePeopleView.setVisibility(View.GONE);
        }
        this.optionsLayout = findViewById(R.id.include_options_layout);
        addPeopleView.setOnClickListener(new AddPeopleClickListener(this));
        removePeopleView.setOnClickListener(new RemovePeopleClickListener(this));
        chatHistoryview.setOnClickListener(new LeaveChatClickListener(this));
        renameGroupView.setOnClickListener(new ChangeGroupNameClickListener(this));
        this.placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
        this.videoPlaceholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
        this.fileIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big);
        this.audioIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);
        // Thumbnails are a quarter of the screen width, e.g. 270 px on a display 1080 px wide.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT < 13) {
            this.thumbSize = display.getWidth() / 4;
        } else {
            Point point = new Point();
            display.getSize(point);
            this.thumbSize = point.x / 4;
        }
        this.messageList.setOnScrollListener(new MessageScrollListener(this));
        ImageCacheParams cacheParams = new ImageCacheParams(this, "thumbs");
        // A tenth of the maximum heap in KiB: with maxMemory at 268435456 bytes, this is 0.1 ×
        // 268435456 / 1024 = 26214.4, rounded to 26214.
        cacheParams.memoryCacheSize = Math.round(0.1f * ((float) Runtime.getRuntime().maxMemory()) / 1024.0f);
        this.imageLoader = new AsyncImageLoader(this, this.thumbSize);
        this.imageLoader.setLoadingImage(this.placeholderBitmap);
        this.imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        this.imageLoader.initialize();
        // A "compose" extra pre-fills the input with text to send.
        if (getIntent().hasExtra("compose")) {
            this.composeMessage = getIntent().getStringExtra("compose");
            this.messageInput.setText(this.composeMessage);
        }
        // The receiver is registered before the status broadcast goes out on the same action, so
        // this screen's own receiver gets it too.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("changestatus", true);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        updateName(ITelMobileDialerGUI.displayName);
        updatePresenceIcon(SIPProvider.registered);
        this.listItemWidth = CallDurationFormatter.getListItemWidth(this);
        // A screen opened to create a group posts DelayedOptionsRunnable to the UI handler, to run
        // 100 ms later rather than during onCreate.
        if (createGroup) {
            this.uiHandler.postDelayed(new DelayedOptionsRunnable(this), 100);
        }
        this.pendingRequests = new HashSet();
        // Without file transfer, or in a group chat, the file and sound buttons are hidden and the
        // send button stays; otherwise the send button starts hidden.
        if (!SIPProvider.getConfig().FILE_TRANSFER || isGroupChat) {
            this.fileTransferButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        } else {
            this.sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A contact picked here reorders this screen to the front: that contact's chat, with the
        // text to compose, opens in its place.
        finish();
        // setFlags(0) replaces every flag the intent carried, so the relaunch starts with none of
        // them.
        startActivity(intent.setFlags(0));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A chat screen opened over this one set the shared recipient to its own.
        remoteNumber = this.pausedNumber;
        groupId = this.pausedGroupId;
        isGroupChat = this.pausedGroupChat;
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // Each return to this screen closes the show-options layout and lets the image loader run
        // its tasks again.
        this.showOptionsLayout.setVisibility(View.GONE);
        AppStateUtil.activityResumed();
        this.imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Saves the shared recipient so that onRestart can put it back after a chat screen opened
        // on top changes it.
        this.pausedNumber = remoteNumber;
        this.pausedGroupId = groupId;
        this.pausedGroupChat = isGroupChat;
        // Loader work is unpaused but told to exit early, and its cache is flushed.
        this.imageLoader.setPauseWork(false);
        this.imageLoader.setExitTasksEarly(true);
        this.imageLoader.flushCache();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onUserLeaveHint runs when the user chooses to leave, such as by pressing Home, not when
        // this activity starts another on its own; AppStateUtil is told only then.
        AppStateUtil.activityLeft();
    }

    @Override
    protected void onDestroy() {
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.messageReceiver);
        // A chat screen shown by now, opened over this one or in its place, keeps its recipient.
        if (!resumed) {
            remoteNumber = "";
        }
        super.onDestroy();
        // The image cache is closed after super.onDestroy, once the receiver is gone.
        this.imageLoader.closeCache();
    }

    /**
     * Builds the participant header from selectedNumbers, which must be non-null. Each number is
     * looked up in contacts and stored in participantNames with its name, or with itself when
     * there is none. For example, {"111","222"} shows "2 participants". An empty array hides the
     * message input.
     */
    final void updateParticipants() {
        String participants = "";
        for (int i = 0; i < this.selectedNumbers.length; i++) {
            String separator;
            String name = ContactHelper.getContactName(this, this.selectedNumbers[i]);
            if (i < this.selectedNumbers.length - 1) {
                separator = ", ";
            } else {
                separator = "";
            }
            if (name == null || name.equals("")) {
                participants = participants + this.selectedNumbers[i] + separator;
                this.participantNames.put(this.selectedNumbers[i], this.selectedNumbers[i]);
            } else {
                participants = participants + name + separator;
                this.participantNames.put(this.selectedNumbers[i], name);
            }
        }
        this.numberView.setText(this.selectedNumbers.length + " participants");
        if (this.selectedNumbers.length <= 0) {
            this.messageInput.setVisibility(View.GONE);
        } else {
            this.messageInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoticon or attachment pad, then the show-options layout, and only
        // then leaves the screen.
        if (findViewById(R.id.emo_pad_container).getVisibility() == 0) {
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        } else if (this.showOptionsLayout.getVisibility() == 0) {
            this.showOptionsLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    // Loader creation callback.
    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new MessageCursorLoader(this, this);
    }

    // Loader reset callback.
    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Dropping the cursor on reset keeps the adapter from reading one the loader has released.
        chatAdapter.swapCursor(null);
    }

    /**
     * Files always go to the normalized remote number, never to a group id; when not registered,
     * only a toast appears.
     */
    private void sendFile(String filePath) {
        if (SIPProvider.registered) {
            sendDialerAction("outgoingfile", this.callLogManager.normalizeNumber(remoteNumber), filePath);
            return;
        }
        Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void appendEmoticon(int index) {
        // The index selects from the shared EmoticonList; setTextKeepState appends the item's text
        // while keeping the input's cursor state.
        EmoticonItem item = (EmoticonItem) EmoticonList.items.get(index);
        this.messageInput.setTextKeepState(this.messageInput.getText() + item.text);
    }

    @Override
    public final void onAttachmentSelected(int clickedId) {
        Intent imageFileIntent;
        // Choice 0 takes a photo, 1 records a video, 2 picks an image from the gallery and 3 opens
        // the file chooser; each uses its own request code, which onActivityResult matches.
        if (clickedId == 0) {
            imageFileIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera starts only if some activity handles the capture intent; otherwise the
            // choice does nothing.
            if (imageFileIntent.resolveActivity(getPackageManager()) != null) {
                SimpleDateFormat sdf;
                String fileName;
                File imagePath;
                File imageFile = null;
                try {
                    // The file name starts with JPEG_, then the GMT time as yyyyMMdd_HHmmss and an
                    // underscore; createTempFile adds digits of its own and the .jpg suffix, so
                    // two photos in the same second still get separate files.
                    sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    fileName = "JPEG_" + sdf.format(new Date()) + "_";
                    if (StorageUtil.hasPublicStorageDirectory()) {
                        imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // mkdir creates only the last directory level; if the directory is still
                        // missing, createTempFile throws and the IOException is only logged.
                        if (!imagePath.exists()) {
                            imagePath.mkdir();
                        }
                    } else {
                        imagePath = new File(Environment.getExternalStorageDirectory(), "Pictures");
                        if (!imagePath.exists()) {
                            imagePath.mkdir();
                        }
                    }
                    imageFile = File.createTempFile(fileName, ".jpg", imagePath);
                    capturedFilePath = imageFile.getAbsolutePath();
                } catch (IOException exception) {
                    Log.e("MobileDialer", String.valueOf(exception));
                }
                // When the file could not be created, the camera is not started and
                // capturedFilePath keeps its previous value.
                if (imageFile != null) {
                    // "output" is the MediaStore extra for the capture target, so the camera
                    // writes the photo to this file, which onActivityResult finds through
                    // capturedFilePath.
                    imageFileIntent.putExtra("output", Uri.fromFile(imageFile));
                    startActivityForResult(imageFileIntent, 101);
                }
            }
        } else if (clickedId == 1) {
            imageFileIntent = new Intent("android.media.action.VIDEO_CAPTURE");
            if (imageFileIntent.resolveActivity(getPackageManager()) != null) {
                // No file is prepared for a video, so a cancel has none to delete.
                capturedFilePath = null;
                startActivityForResult(imageFileIntent, 103);
            }
        } else if (clickedId == 3) {
            startActivityForResult(new Intent(this, FileChooserActivity.class), 102);
        } else if (clickedId == 2) {
            // Errors from starting the gallery pick, such as having no handler, are caught and
            // printed, and the screen stays as it was.
            imageFileIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(imageFileIntent, 104);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onAudioRecorded(String filePath) {
        // A null path is ignored; otherwise the pad is closed before the recording is sent as a
        // file.
        if (filePath != null) {
            Log.d("MobileDialer", "Audio file path " + filePath);
            this.emoPadContainer.setVisibility(View.GONE);
            sendFile(filePath);
        }
    }

    private void sendDialerAction(String action, String number, String body) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Each action goes out as the extra key, holding a two-string array of number or group id
        // and body, on a local broadcast that stays within this app's process.
        intent.putExtra(action, new String[]{number, body});
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void updateName(String name) {
        // Posting to the handler made in onCreate lets other threads call this; the runnable
        // updates the view later, on that handler's thread.
        this.uiHandler.post(new NameUpdateRunnable(this, name));
    }

    public final void updatePresenceIcon(boolean registered) {
        // The registration state picks the active or the inactive drawable.
        this.uiHandler.post(new StatusIconRunnable(this, registered ? R.drawable.active : R.drawable.inactive));
    }

    final void toggleOptionsLayout() {
        // Visibility 8 is View.GONE, so only a gone layout is shown; a visible or invisible one is
        // set to gone.
        if (this.optionsLayout.getVisibility() == 8) {
            this.optionsLayout.setVisibility(View.VISIBLE);
        } else {
            this.optionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding people to a one-to-one chat closes this screen and opens a new group screen with
        // the picked numbers plus the current remote number.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String groupNameStr = data.getStringExtra("groupname");
                if (isGroupChat) {
                    // In a group, the picked numbers go to addgroupmember joined with semicolons,
                    // e.g. ["111","222"] becomes "111;222".
                    sendDialerAction("addgroupmember", groupId, CallDurationFormatter.join(";", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()])));
                } else {
                    finish();
                    selectedNumbers.add(remoteNumber);
                    Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                    Intent intent = new Intent(this, SendMessageActivity.class);
                    intent.putExtra("selectednumbers", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()]));
                    intent.putExtra("groupname", groupNameStr);
                    intent.putExtra("create_group", true);
                    startActivity(intent);
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                // Picked numbers are removed from the current group the same way, joined by
                // semicolons.
                sendDialerAction("removegroupmember", groupId, CallDurationFormatter.join(";", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()])));
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // Request 100 comes from the contact pick started in onDismiss. Every non-digit is
                // stripped before reopening, so "+1 (555) 010-2000" becomes "15550102000", and the
                // static composeText goes along as text to pre-fill.
                String number = UriPathResolver.getInstance().getPhoneNumber(getApplicationContext(), data.getData());
                if (number != null) {
                    Intent intent2 = new Intent(this, SendMessageActivity.class);
                    intent2.setFlags(4194304);
                    intent2.putExtra("number", number.replaceAll("\\D", ""));
                    intent2.putExtra("compose", composeText);
                    startActivity(intent2);
                } else {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Request 101 is the photo from onAttachmentSelected; the media scanner broadcast
                // adds the file to the gallery before it is sent, and a failure there is logged
                // without stopping the send.
                if (capturedFilePath != null) {
                    String currentPhotoPath = capturedFilePath;
                    Intent intentgallery = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    try {
                        intentgallery.setData(Uri.fromFile(new File(currentPhotoPath)));
                        sendBroadcast(intentgallery);
                    } catch (Exception e) {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }
                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + capturedFilePath);
                    sendFile(capturedFilePath);
                } else {
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
                // A cancelled photo deletes the file prepared before the camera opened.
                deleteCapturedFile(capturedFilePath);
                Log.d("MobileDialer", "Image capture canceled");
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // FileChooserUtil resolves the chosen URI to a path, which is sent and then shown
                // in a toast.
                String filePath = FileChooserUtil.getPath(this, data.getData());
                sendFile(filePath);
                Toast.makeText(this, filePath, Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                Log.d("MobileDialer", "On activity result ok for Video capture");
                // The video path comes from the _data column of the returned URI and is kept in
                // capturedFilePath.
                capturedFilePath = getDataPathFromUri(this, data.getData());
                Log.d("MobileDialer", "Current video path " + capturedFilePath);
                sendFile(capturedFilePath);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();
                deleteCapturedFile(capturedFilePath);
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Log.d("MobileDialer", "Uri " + uri);
                String path = FileChooserUtil.getPath(this, uri);
                Log.d("MobileDialer", "File path " + path);
                // Gallery images are sent only when the path is non-empty and FileChooserUtil
                // reports it as local; otherwise a toast is shown and nothing is sent.
                if (path == null || path.length() == 0 || !FileChooserUtil.isLocal(path)) {
                    Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
                } else {
                    sendFile(path);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
        // Checked after every request code: a result carrying the PickFromMultipleContactsForText
        // action reopens the chat for the picked number, stripped to digits, with composeText.
        if (data != null && data.hasExtra("Return Action") && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
            Intent intent3 = new Intent(this, SendMessageActivity.class);
            intent3.setFlags(4194304);
            intent3.putExtra("number", data.getStringExtra("NumberPicked").replaceAll("\\D", ""));
            intent3.putExtra("compose", composeText);
            startActivity(intent3);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so each request to show the menu flips the options
        // layout.
        toggleOptionsLayout();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDismiss() {
        // The flag is cleared before the picker starts, so one dismissal starts at most one pick;
        // its result comes back as request 100.
        if (pendingContactPick) {
            pendingContactPick = false;
            startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 100);
        }
    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or when
     * getLocationOnScreen throws a NullPointerException. For example, a 100×50 view at (20, 300)
     * gives left 20, top 300, right 120 and bottom 350.
     */
    public static Rect getViewRect(View view) {
        Rect rect = null;
        if (view != null) {
            int[] location = new int[2];
            try {
                view.getLocationOnScreen(location);
            } catch (NullPointerException e) {
                return rect;
            }
            rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
        }
        return rect;
    }

    /**
     * A null path is skipped; any exception from the delete is printed and swallowed, so callers
     * never see a failure.
     */
    private static void deleteCapturedFile(String filePath) {
        if (filePath != null) {
            try {
                new File(filePath).delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the _data column of the first row for the URI; the finally block closes the cursor
     * whether the read returns or throws.
     */
    private static String getDataPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String string = cursor.getString(column_index);
            return string;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
