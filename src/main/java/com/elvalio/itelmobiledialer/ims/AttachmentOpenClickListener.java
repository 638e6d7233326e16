/*
 * Click handler for an attachment view: it opens the file at the stored path through the owning
 * ChatMessageAdapter, or shows a short toast when nothing exists at that path.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.io.File;

final class AttachmentOpenClickListener implements View.OnClickListener{
	
	String filePath;
	final ChatMessageAdapter host;
	
	AttachmentOpenClickListener(ChatMessageAdapter chatAdapter, String filePath)
	{
		host = chatAdapter;
		this.filePath=filePath;
	}

	@Override
	public final void onClick(View v) {
		// A null path makes the click do nothing at all, with no toast.
		if(this.filePath!=null)
		{
			File file = new File(this.filePath);
			if(file.exists())
			{
				host.openFile(file);
			}
			else
			{
				Toast.makeText(host.activity.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
