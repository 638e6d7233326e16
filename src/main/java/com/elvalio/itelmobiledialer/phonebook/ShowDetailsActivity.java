/*
 * Shows one contact full screen: its name, its phone numbers, a favourite star, and a photo
 * cropped to a 160dp strip that a downward drag uncovers. onCreate reads the contact from the
 * extras name, _id and lookup, loads numbers, favourite state and photo through ContactHelper, and
 * fits the photo to the screen width. The call, SMS and IMS buttons in optionsLayout broadcast the
 * digits of phoneNumber and then close the activity. dialpadReceiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private Handler mainHandler;
	ListView phoneNumberList;
	private ImageButton favButton;
	private ImageView contactImage;
	private String displayName;
	private String lookupKey;
	Long contactId;
	private GestureDetector gestureDetector;
	/**
	 * Starts empty, and onClick strips it to digits before each send.
	 */
	String phoneNumber = "";
	LinearLayout optionsLayout;
	private LinearLayout detailsLayout;

	private ImageButton callButton;
	private ImageButton smsButton;
	private ImageButton imsButton;
	private float screenWidth;
	private float screenHeight;
	/**
	 * Photo height after scaling to the screen width; onTouchEvent uses it to rebuild the starting
	 * crop offset.
	 */
	private float scaledHeight;
	/**
	 * Rows trimmed from the top and, equally, from the bottom of photo; the visible strip is
	 * photo's height minus twice this value.
	 */
	private int offsetY;
	private Bitmap photo;
	private Bitmap croppedPhoto;

	private boolean scrolling;

	public ShowDetailsActivity() {
		super();
		favButton = null;
		displayName = null;
		lookupKey = null;
		contactId = null;
		phoneNumber = "";
		optionsLayout = null;
		detailsLayout = null;
		callButton = null;
		smsButton = null;
		imsButton = null;
		photo = null;
		croppedPhoto = null;
		scrolling = false;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		mainHandler = new Handler(getMainLooper());

		displayName = getIntent().getStringExtra("name");
		// A missing _id extra gives -1, which is passed on as the contact id.
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout
				.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// Options start hidden; onBackPressed hides them again whenever they are showing.
		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

		// Must stay paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favButton = (ImageButton) findViewById(R.id.fav);
		favButton.setOnClickListener(new FavouriteClickListener(this));
		refreshFavouriteState();

		ArrayList numbersList = ContactHelper.getPhoneNumbers(
				this, contactId + "");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// Display.getSize exists from API 13; older versions fall back to the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		gestureDetector = new GestureDetector(this, this);

		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int) dpToPx(160, this));

		Uri uri = ContactHelper.getPhotoUri(this, contactId);

		if (uri == null) {
			photo = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		} else {
			// If openInputStream throws, buf stays null; decodeStream then returns null, and the
			// placeholder is used, just as for any stream that fails to decode.
			BufferedInputStream buf = null;
			try {
				buf = new BufferedInputStream(getContentResolver()
						.openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			photo = BitmapFactory.decodeStream(buf);
			try {
				if (buf != null)
					buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (photo == null)
				photo = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
		}

		float origWidth = photo.getWidth();
		float origHeight = photo.getHeight();

		// Stretch narrow photos to the screen width, keeping the aspect ratio
		float scaleFactorX = 1;
		if (origWidth < screenWidth) {
			scaleFactorX = screenWidth / origWidth;
		}

		// Example: a 240x320 photo on a 720 px wide screen gets factor 3 and becomes 720x960. A
		// photo wider than the screen keeps factor 1, so it is squeezed to the screen width at its
		// own height.
		scaledHeight = origHeight * scaleFactorX;
		photo = Bitmap.createScaledBitmap(photo, (int) screenWidth,
				(int) scaledHeight, false);
		// Crop equally from top and bottom down to a 160dp high strip
		offsetY = (int) (scaledHeight - dpToPx(160, this)) / 2;
		// Example at 320 dpi, where 160dp is 320 px: offsetY = (960 - 320) / 2 = 320, leaving a
		// 320 px strip. A photo shorter than 160dp gives a negative offset, which is clamped to 0
		// so the photo shows whole.
		offsetY = (offsetY > 0) ? offsetY : 0;
		// croppedPhoto is kept so onTouchEvent can restore this starting view after a drag.
		croppedPhoto = Bitmap.createBitmap(photo, 0, offsetY, photo.getWidth(),
				photo.getHeight() - offsetY * 2);
		contactImage.setImageBitmap(croppedPhoto);

		TextView displayNameView = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);

		displayNameView.setText(displayName);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, this,
				numbersList));
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppStateUtil.userLeaving();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppStateUtil.activityResumed();
	}
	
	/**
	 * Any exception from the lookup is logged and treated as not favourite, so the star shows off.
	 */
	final void refreshFavouriteState(){
		boolean isFav = false;
		try {
			isFav = ContactHelper.isFavourite(this, contactId
					+ "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage()
							+ ")");
		}
		favButton
				.setBackgroundResource((isFav) ? android.R.drawable.btn_star_big_on
						: android.R.drawable.btn_star_big_off);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				dialpadReceiver);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back first closes the options panel and makes the number list clickable again; only a
		// second press leaves the activity.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Every non-digit is removed, so "+44 20 7946 0000" becomes "442079460000".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (view.getId()) {
		case R.id.call_button: {
			sendDialerIntent("startcall", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		}

		case R.id.sms_button: {
			sendDialerIntent("startsms", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		}

		case R.id.ims_button: {
			sendDialerIntent("startims", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		}

		}
	}

	/**
	 * The action name doubles as the extra key, so a receiver tells call, SMS and IMS apart by
	 * which key is present; LocalBroadcastManager keeps the broadcast inside this process.
	 */
	private void sendDialerIntent(String action, String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.d("Debug", "on Up");
			// Lifting the finger after a drag snaps the photo back to its starting crop and resets
			// offsetY to match.
			if (scrolling) {
				scrolling = false;
				offsetY = (int) (scaledHeight - dpToPx(160, this)) / 2;
				contactImage.setImageBitmap(croppedPhoto);
			}

			break;
		}
		// Every event, including the up handled above, also goes to gestureDetector, and its
		// result is returned.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// This result becomes gestureDetector's return value for the down event, which
		// onTouchEvent reports as handled.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		scrolling = true;

		// Dragging down reveals more of the photo, 5dp per scroll event
		int convertedOffset = (int) dpToPx(5, this);
		// distanceY is the previous position minus the current one, so it is negative while the
		// finger moves down; upward drags change nothing. At 320 dpi the step is 10 px: offsetY
		// 320 becomes 310 and the strip grows from 320 to 340 px. This repeats until the offset
		// falls below one step.
		if ((distanceY < 0) && (offsetY >= convertedOffset)) {
			offsetY -= convertedOffset;
			// Each step cuts a new bitmap from the full scaled photo, not from the previous crop.
			contactImage.setImageBitmap(Bitmap.createBitmap(photo, 0, offsetY,
					photo.getWidth(), photo.getHeight() - offsetY * 2));
		}
		return true;

	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * densityDpi / 160 gives pixels per dp, so at 480 dpi 160dp is 480 px and 5dp is 15 px;
	 * results below 1 px are raised to 1.
	 */
	private static float dpToPx(float dp, Context context) {
		float px = context.getResources().getDisplayMetrics().densityDpi
				/ 160.0F * dp;
		return (px < 1.0F) ? 1.0F : px;
	}
	
	/**
	 * Created along with the instance, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver dialpadReceiver = new DetailsReceiver(this);
}
