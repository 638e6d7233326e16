/*
 * Lists one directory at a time in a ListView and returns a picked file to the caller. show()
 * refills two parallel lists in step, entries with the File objects and names with the adapter's
 * labels, so a clicked position indexes both; onItemClick then either calls show() again for a
 * directory or finishes with the file.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses local files from external storage (or the "path" extra): ".." goes up, a folder opens,
 * a file is returned as RESULT_OK with its file:// Uri. Back returns RESULT_CANCELED.
 */
public class FileChooserActivity extends Activity implements AdapterView.OnItemClickListener {
	final ArrayList<File> entries = new ArrayList<File>();
	ArrayAdapter<String> names;
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(names);
		list.setOnItemClickListener(this);
		setContentView(list);
		String path = getIntent().getStringExtra("path");
		// Without the extra, browsing starts at the external storage root.
		show(path != null ? new File(path) : Environment.getExternalStorageDirectory());
	}

	// Folders first, each group by name.
	final void show(File dir) {
		setTitle(dir.getPath());
		entries.clear();
		names.clear();
		// At the filesystem root there is no parent, so no ".." row is added.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles gives null for an unreadable path or a non-directory; then at most ".." is
		// listed.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			// Pass 0 takes directories and pass 1 files, each over the sorted array: [a.txt, b,
			// c.txt] lists b/, a.txt, c.txt.
			for (int pass = 0; pass < 2; pass++) {
				for (File f : files) {
					if (f.isDirectory() == (pass == 0) && !f.isHidden()) {
						entries.add(f);
						names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			show(chosen);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
			finish();
		}
	}
}
