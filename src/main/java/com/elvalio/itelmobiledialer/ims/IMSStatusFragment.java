/*
 * Lets the user view and change their own presence status, status note and profile picture.
 * onCreateView reads the status and note from the "MobileDialer" shared preferences. It ticks the
 * matching one of four CheckedTextViews through selectStatus. It shows the stored profile picture,
 * falling back to the owner's contact photo and then to a placeholder. Tapping a status selects it
 * and saves it through postStatus, which commits both values and sends a local "changestatus"
 * broadcast. A new picture goes through openImageChooser, onActivityResult and the upload in
 * ProfilePictureHelper, and the result comes back as a local "uploadComplete" broadcast while the
 * view exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtil;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IMSStatusFragment extends Fragment implements View.OnClickListener {

	private CheckedTextView availableCheck;
	private CheckedTextView busyCheck;
	private CheckedTextView awayCheck;
	private CheckedTextView offlineCheck;
	/**
	 * Holds "available", "busy", "away" or "closed", where "closed" is shown as offline. It is
	 * saved under "presence_status".
	 */
	private String presenceStatus = "";
	private String presenceNote = "";
	private ViewGroup rootView = null;
	TextView statusText;
	/**
	 * The box this fragment last ticked on. selectStatus compares against it so that choosing the
	 * current status again does not untick it.
	 */
	private CheckedTextView selectedCheck = null;
	private LinearLayout statusLayout;
	private ImageView ownerImage;
	private SharedPreferences prefs;
	
	private TextView currentStateText;
	// Made here, as the fragment registers it: a picture the server took is the one shown now.
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On success the saved profile picture file is decoded at the image view's current
			// size. On failure only a toast is shown.
			if (intent.getBooleanExtra("uploaded", false)) {
				ownerImage.setImageBitmap(ProfilePictureHelper.decodeScaledBitmap(ProfilePictureHelper
						.getProfilePictureFile(context, null).getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth()));
			} else {
				Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * File URI that camera apps are told to write into. onActivityResult uses it to find the
	 * capture, or to delete the file when the gallery was used or the pick was cancelled.
	 */
	Uri imageUri;
	private String username, password;

	private String imagePath;

	// Lets the user pick a profile picture from the camera apps or the gallery
	static void openImageChooser(IMSStatusFragment fragment) {
		// If the file cannot be created, imageUri keeps its earlier value and the chooser still
		// opens.
		try {
			fragment.imageUri = Uri.fromFile(ImageFileUtil.createImageFile());
		} catch (IOException e) {
			Log.e("ImsStatus", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Builds one explicit capture intent for each camera app, each writing to imageUri. The
		// chooser lists them as extra choices beside the gallery picker.
		for (ResolveInfo res : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
			String packageName = res.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
			cameraIntents.add(intent);
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
		// Request code 100 must match the check in onActivityResult.
		fragment.startActivityForResult(chooserIntent, 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
		prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		
		// These credentials are read once here and later passed to the picture upload.
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		
		statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
		currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);
				
		presenceStatus = prefs.getString("presence_status", "available");
		availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(this);
		busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(this);
		awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(this);
		offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(this);
		
		// A stored value outside the four known ones leaves every box unticked and the state label
		// unchanged.
		if (presenceStatus.equals("available")) {
			selectStatus(R.id.ims_status_available_chek);
		} else if (presenceStatus.equals("busy")) {
			selectStatus(R.id.ims_status_busy_chek);
		} else if (presenceStatus.equals("away")) {
			selectStatus(R.id.ims_status_away_chek);
		} else if (presenceStatus.equals("closed")) {
			selectStatus(R.id.ims_status_offline_chek);
		}
		
		statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);
		statusText.setText(EmoticonList.addEmoticons(getActivity(), prefs.getString("presence_note", "") ));
		
		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
		
		String path = ProfilePictureHelper.getProfilePictureFile(getActivity(), null)
				.getAbsolutePath();
		// A null bitmap falls back to the owner's contact photo, then to the placeholder image.
		Bitmap bitmap = ProfilePictureHelper.decodeScaledBitmap(path, ownerImage.getHeight(), ownerImage.getWidth());
		if (bitmap != null) {
			ownerImage.setImageBitmap(bitmap);
		} else {
			Uri photouri = ContactHelper.getOwnerPhotoUri(getActivity());
			if(photouri!=null){
				ownerImage.setImageURI(photouri);
			}else{
				ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}
		
		ImageView uploadImageButton = (ImageView) rootView.findViewById(R.id.upload_image);
		// With no profile picture base URL configured, the upload button is hidden. Its listener
		// is still attached.
		if(SIPProvider.getConfig().profilePictureBaseUrl.isEmpty()) {
			uploadImageButton.setVisibility(View.GONE);
		}
		uploadImageButton.setOnClickListener(new UploadImageClickListener(this));
		
		// Registered here and unregistered in onDestroyView(), so the two calls must stay paired.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver,
				new IntentFilter("uploadComplete"));
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		android.support.v4.content.LocalBroadcastManager
				.getInstance(getActivity())
				.unregisterReceiver(receiver);
		super.onDestroyView();
	}
	
	public void postStatus() {
		// The note is taken from what statusText shows. commit() writes both values synchronously
		// before the broadcast goes out. The intent carries only an empty array, not the values.
		presenceNote = statusText.getText().toString();
		prefs.edit()
				.putString("presence_note", presenceNote)
				.putString("presence_status", presenceStatus).commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("changestatus", new String[] {});
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		statusText.setTextKeepState(EmoticonList.addEmoticons(getActivity(), presenceNote));
		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View v) {
		// The note row opens an editing dialog. Every other view registered here is one of the
		// four status boxes, so its id goes to selectStatus and the result is posted at once.
		switch (v.getId()) {
		case R.id.ims_status_layout:
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.set_status);
			// Set an EditText view to get user input
			final EditText input = new EditText(getActivity());
			input.setText(statusText.getText().toString());
			// The note is capped at 500 characters, and the cursor starts at the end of the
			// current text.
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					500) });
			input.setSelection(input.getText().toString().length());
			alert.setView(input);
			alert.setPositiveButton(R.string.ok_button,
					new StatusOkClickListener(this, input));
			alert.setNegativeButton(R.string.cancel, new StatusCancelClickListener(this));
			AlertDialog ad = alert.create();
			ad.show();
			break;
		default:
			selectStatus(v.getId());
			postStatus();
			break;
		}
	}
	
	private void selectStatus(int id) {
		CheckedTextView[] checkList = { availableCheck, busyCheck, awayCheck, offlineCheck };
		int icon;
		CheckedTextView selected;
		switch (id) {
		case R.id.ims_status_available_chek:
			presenceStatus = "available";
			selected = availableCheck;
			icon = android.R.drawable.presence_online;
			break;
		case R.id.ims_status_busy_chek:
			presenceStatus = "busy";
			selected = busyCheck;
			icon = android.R.drawable.presence_busy;
			break;
		case R.id.ims_status_away_chek:
			presenceStatus = "away";
			selected = awayCheck;
			icon = android.R.drawable.presence_away;
			break;
		case R.id.ims_status_offline_chek:
			presenceStatus = "closed";
			selected = offlineCheck;
			icon = android.R.drawable.presence_offline;
			break;
		default:
			return;
		}
		// Unticks every other box that is checked. Example: busy is ticked and the user taps away,
		// so busy is toggled off, away is toggled on and becomes selectedCheck. Tapping away again
		// toggles nothing.
		for (byte count = 0; count < 4; count++) {
			if (checkList[count] != selected
					&& selected.getId() != checkList[count].getId()
					&& checkList[count].isChecked()) {
				checkList[count].toggle();
			}
		}
		if (selectedCheck != selected) {
			selected.toggle();
			selectedCheck = selected;
		}
		// The label copies the chosen box's text and puts its presence icon at the right end.
		currentStateText.setText(selected.getText().toString());
		currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard left open by the note dialog when the fragment pauses.
		imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the chooser started with code 100 are handled.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("ImsStatus", "On activity result");
				boolean isCamera = true;
				// A null result, or one with neither an action nor data, is treated as a camera
				// capture. The image then lives at imageUri rather than in the result data.
				if (data != null) {
					String action = data.getAction();
					// With no action, the result is a camera capture only when it also has no data
					// URI. Otherwise it is a capture only when the action is ACTION_IMAGE_CAPTURE.
					// For example, a gallery result with a URI and a null action counts as a
					// gallery pick.
					isCamera = action == null ? data.getData() == null : action
							.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}

				Uri selectedImageUri;
				if (isCamera) {
					selectedImageUri = imageUri;
				} else {
					selectedImageUri = data == null ? null : data.getData();
					// A gallery pick leaves the file prepared for the camera unused, so it is
					// deleted.
					deleteFile(FileChooserUtil.getPath(getActivity(), imageUri));
				}
				Log.d("ImsStatus", "Image uri " + selectedImageUri);
				if (selectedImageUri != null) {
					imagePath = FileChooserUtil.getPath(getActivity(), selectedImageUri);
					// The picked image must resolve to a path of an existing file before it is
					// uploaded.
					if (imagePath == null || !new File(imagePath).exists()) {
						Toast.makeText(
								getActivity(),
								R.string.selected_file_path_could_not_be_resolved,
								Toast.LENGTH_SHORT).show();
					} else {
						ProfilePictureHelper helper = new ProfilePictureHelper(getActivity());
						// Uploads to the configured base URL with the credentials read in
						// onCreateView. The outcome comes back to the receiver above.
						helper.uploadProfilePicture(SIPProvider.getConfig().profilePictureBaseUrl.toString(), ownerImage, username, password, imagePath);
					}
				} else {
					Toast.makeText(getActivity(), R.string.no_image_was_selected,
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.no_image_was_selected,
						Toast.LENGTH_SHORT).show();
				// A cancelled pick also deletes the file prepared for the camera.
				deleteFile(FileChooserUtil.getPath(getActivity(), imageUri));
			}
		}
	}
	
	/**
	 * Returns whether the file was deleted, false for no file. The callers ignore this result.
	 */
	private static boolean deleteFile(String fileSrc) {
        if (fileSrc == null)
            return false;
        File file = new File(fileSrc);
        return file.delete();
    }
}
