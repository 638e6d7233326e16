/*
 * Builds the chat rows from a cursor of messages. The columns used are number, messagecontent,
 * messagetype, date and deliverystatus. bindView decides from ChatHelper.filePath whether a row is
 * text or a file and fills the reused row view to match. bindView stores the message text and time
 * in the row's tag. onLongClick copies them into SendMessageActivity's statics before it opens the
 * options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.File;
import java.util.Date;

/**
 * Chat bubbles: own messages at the right, the other side's at the left (named in groups). Text
 * shows its emoticons; a file row shows a thumbnail or an icon, its name and its transfer state,
 * and opens on a tap. A long press offers copy, delete and forward (MessageOptionsPopup).
 */
final class ChatMessageAdapter extends android.support.v4.widget.CursorAdapter implements View.OnLongClickListener {
	final SendMessageActivity activity;

	ChatMessageAdapter(SendMessageActivity activity) {
		// Starts with no cursor, so the list stays empty until one is supplied. The false turns
		// off automatic requery.
		super(activity, null, false);
		this.activity = activity;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.ims_chat_row, parent, false);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
		// Message type 0 counts as sent from this phone; any other value counts as received.
		boolean outgoing = cursor.getInt(cursor.getColumnIndex("messagetype")) == 0;
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
		((LinearLayout) view).setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
		TextView sender = (TextView) view.findViewById(R.id.sender);
		// 0 and 8 are View.VISIBLE and View.GONE. Sender names appear only on received messages in
		// a group chat.
		sender.setVisibility(SendMessageActivity.isGroupChat && !outgoing ? 0 : 8);
		// Shows the participant's name when the map has one, and the raw number otherwise.
		Object name = activity.participantNames.get(number);
		sender.setText(name == null ? number : name.toString());
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setMaxWidth(activity.listItemWidth);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		TextView statusView = (TextView) view.findViewById(R.id.status);
		String path = ChatHelper.filePath(content);
		if (path == null) {
			message.setText(EmoticonList.addEmoticons(context, content));
			// Rows are reused, so the text branch must remove the click listener, thumbnail and
			// status that a file row may have left.
			message.setOnClickListener(null);
			thumbnail.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
		} else {
			// Only the file's name is shown, not its whole path.
			message.setText(new File(path).getName());
			message.setOnClickListener(new FileOpenClickListener(this, path));
			String type = ChatHelper.mimeType(path);
			// The MIME type comes from the extension. Images load their own thumbnail, while
			// video, audio and all other files get a shared bitmap.
			if (type.startsWith("image/")) {
				activity.imageLoader.loadImage(path, thumbnail, false);
			} else {
				thumbnail.setImageBitmap(type.startsWith("video/") ? activity.videoPlaceholderBitmap
						: type.startsWith("audio/") ? activity.audioIconBitmap : activity.fileIconBitmap);
			}
			thumbnail.setOnClickListener(new AttachmentOpenClickListener(this, path));
			thumbnail.setVisibility(View.VISIBLE);
			// Status 200 shows success, 404 shows failure, and any other value shows the transfer
			// as ongoing. Sent and received files each have their own wording.
			statusView.setText(status == 200 ? (outgoing ? R.string.ft_sending_successful : R.string.ft_receiving_sucessful)
					: status == 404 ? (outgoing ? R.string.ft_sending_failed : R.string.ft_receiving_failed)
					: (outgoing ? R.string.ft_sending_ongoing : R.string.ft_receiving_ongoing));
			statusView.setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.time)).setText(DateFormat.getTimeFormat(context).format(new Date(date)));
		// The time is boxed to a Long here, which the cast in onLongClick expects.
		view.setTag(new Object[] { content, date });
		view.setOnLongClickListener(this);
	}

	// The popup acts on the statics it finds: the message's text and time.
	@Override
	public final boolean onLongClick(View v) {
		Object[] row = (Object[]) v.getTag();
		SendMessageActivity.draftText = (String) row[0];
		SendMessageActivity.lastMessageTime = (Long) row[1];
		activity.anchorRect = SendMessageActivity.getViewRect(v);
		// Opens below the row and then lifts by half its height. For an 80-pixel row the popup
		// moves up 40 pixels.
		activity.optionsPopup.showAsDropDown(v, activity.popupMargin, -v.getHeight() / 2);
		return true;
	}

	// Whatever app views this kind of file; a toast when none does.
	final void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), ChatHelper.mimeType(file.getPath()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
		}
	}
}
