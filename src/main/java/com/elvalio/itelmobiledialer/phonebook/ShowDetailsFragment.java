/*
 * Shows one contact's name, phone numbers, favourite and edit buttons, and photo inside a
 * fragment, with the photo set as the parallax image of a ParallaxScrollView. The contact comes
 * from a bundle holding name and _id, taken from arguments or saved state in onCreateView, or
 * passed later to updateDetails. Both paths load favourite state, numbers and photo through
 * ContactHelper. Call, SMS and IMS clicks broadcast the digits of phoneNumber and hide the
 * options, but the fragment stays on screen. detailsBundle always holds the shown contact, and
 * onSaveInstanceState keeps it for recreation.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.AppStateUtil;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

/**
 * Fragment form of the details screen. It can be built with no contact and filled later through
 * updateDetails(Bundle) without recreating the view.
 */
public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
	private Handler mainHandler;

	private ListView phoneNumberList;
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	ParallaxScrollView scrollView;
	private String displayName = null;
	Long contactId = null;
	private Bundle detailsBundle;
	String phoneNumber = "";
	private ImageView contactImage;
	private View rootView;

	private LinearLayout optionsLayout = null;

	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private Bitmap photo = null;
	private TextView displayNameView;

	public void onCall(View v) { }
	public void onSMS(View v) {	}
	public void onChat(View v) {
	}
	/**
	 * Static, so all instances share them: noDetailsData reflects the latest onCreateView, and
	 * updateDetails sets dataUpdated.
	 */
	public static boolean noDetailsData = false;
	public static boolean dataUpdated = false;
	
	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.phonebook_show_details, container, false);
		// Details come from the arguments or from the saved state
		Bundle b = null;
		// The bundle from getArguments() wins over saved state. The saved bundle is the one that onSaveInstanceState
		// stores under "dataKey".
		if (getArguments() != null)
			b = getArguments();
		else if (savedInstanceState != null)
			b = savedInstanceState.getBundle("dataKey");
			
		
		// With no bundle, the name, photo, favourite state and numbers below are all skipped, and
		// contactId stays null.
		noDetailsData = (b == null) ? true : false;
		if(!noDetailsData){
			detailsBundle = b;
			displayName = detailsBundle.getString("name");
			// -1 when the bundle has no _id.
			contactId = detailsBundle.getLong("_id", -1);
		}
		mainHandler = new Handler(getActivity().getMainLooper());

		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout
				.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// Options start hidden, and onClick hides them again after every button press.
		optionsLayout.setVisibility(View.GONE);

		// Unregistered in onDestroy(). The two calls must stay paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		
		displayNameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener(new FragmentFavouriteListener(this));
		editButton.setOnClickListener(new EditClickListener(this));

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);
		// scrollView is only looked up here when there is data; otherwise loadPhoto looks it up
		// itself while it is still null.
		if(!noDetailsData){
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
			loadPhoto();
		}
		
		if (!noDetailsData) {
			refreshFavouriteState();
			ArrayList numbersList = ContactHelper
					.getPhoneNumbers(getActivity(),
							contactId + "");
			displayNameView.setText(displayName);
			phoneNumberList.setAdapter(new FragmentPhoneNumberAdapter(this,
					getActivity(), numbersList));
		}
		return rootView;
	}

	
	/**
	 * Errors from the favourite lookup are logged and shown as the off star.
	 */
	final void refreshFavouriteState(){
		boolean isFav = false;
		try {
			isFav = ContactHelper.isFavourite(
					getActivity(), contactId+ "");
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
	public final void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AppStateUtil.activityResumed();
	}

	@Override
	public void onClick(View view) {
		// Non-digits are stripped first, so "+1 555 0100" is sent as "15550100".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (view.getId()) {
		case R.id.call_button: {
			sendDialerIntent("startcall", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		}

		case R.id.sms_button: {
			sendDialerIntent("startsms", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		}

		case R.id.ims_button: {
			sendDialerIntent("startims", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		}

		}
		// Runs for any click routed here, whether or not its id matched a case.
		optionsLayout.setVisibility(View.GONE);
	}

	/**
	 * Built with the fragment instance, so it exists before onCreateView registers it.
	 */
	private BroadcastReceiver dialpadReceiver = new FragmentDetailsReceiver(this);

	
	/**
	 * The action name doubles as the extra key, and the broadcast stays within this process.
	 */
	private void sendDialerIntent(String action, String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, number);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * API levels above 14 use loadContactPhoto, older ones loadContactPhotoCompat. A null result
	 * leaves whatever image contactImage already shows, and the image view is handed to scrollView
	 * on every call.
	 */
	private void loadPhoto(){
		if(Build.VERSION.SDK_INT > 14) {
			photo = ContactHelper.loadContactPhoto(getActivity(), contactId);
		}
		else{
			photo = ContactHelper.loadContactPhotoCompat(getActivity(), contactId);
		}
		if(photo != null)
			contactImage.setImageBitmap(photo);
		if(scrollView == null)
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		scrollView.setParallaxImage(contactImage);
	}
	
	/**
	 * Needs onCreateView to have run, because it writes into the views found there. It replaces
	 * detailsBundle, so a later onSaveInstanceState saves this contact. It also rebuilds the
	 * number list adapter and reloads the star and the photo.
	 */
	public final void updateDetails(Bundle b){
		dataUpdated = true;
		detailsBundle = b;
		displayName = detailsBundle.getString("name");
		contactId = detailsBundle.getLong("_id", -1);
		
		refreshFavouriteState();
		ArrayList numbersList = ContactHelper
				.getPhoneNumbers(getActivity(), contactId + "");
		displayNameView.setText(displayName);
		phoneNumberList.setAdapter(new FragmentPhoneNumberAdapter(this,
				getActivity(), numbersList));
		loadPhoto();
	}
	
	@Override
	public final void onStart() {
		super.onStart();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when no contact was ever set, so recreation starts blank again unless
		// arguments are present.
		if(detailsBundle != null)
			outState.putBundle("dataKey", detailsBundle);
	}
}
