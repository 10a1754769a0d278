/*
 * Lists one folder at a time and returns the path of the file the user picks. showDir refills two
 * parallel lists, files and names, whose shared index is the list position. The click handler
 * calls showDir again for a folder, or finishes with the file's path for a file.
 */
package com.es.es_edu.ui.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.es.es_edu.ui.R;

/**
 * File browser: starts at the folder of the intent's data (a file: Uri) or at external storage,
 * title from extra explorer_title. Tapping a folder opens it, "../" goes up, tapping a file
 * returns RESULT_OK with extra file_path (its full path).
 */
public class ExDialogActivity extends Activity {

	private static final String UP = "../";
	private File currentDir;
	/**
	 * files and names always hold the same count and order: names backs the adapter, and files
	 * gives the File behind each row.
	 */
	private final List<File> files = new ArrayList<File>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView txtPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ex_dialog);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtPath = (TextView) findViewById(R.id.txtPath);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		ListView listView = (ListView) findViewById(R.id.listView);

		String title = getIntent().getStringExtra("explorer_title");
		txtTitle.setText(title == null ? "" : title);
		Uri data = getIntent().getData();
		currentDir = (data != null && data.getPath() != null) ? new File(data.getPath())
				: Environment.getExternalStorageDirectory();

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					showDir(f);
				} else {
					Intent intent = new Intent();
					intent.putExtra("file_path", f.getAbsolutePath());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		showDir(currentDir);
	}

	private void showDir(File dir) {
		currentDir = dir;
		files.clear();
		names.clear();
		txtPath.setText(dir.getAbsolutePath());
		// The filesystem root has no parent, so it gets no "../" row.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add(UP);
		}
		// listFiles gives null for a folder that can't be read, which leaves only the "../" row.
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Folders sort before files, then everything sorts by name ignoring case:
					// folder "src" and files "b.txt" and "A.txt" show as "src/", "A.txt", "b.txt".
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : list) {
				// Hidden entries are skipped in both lists at once, so their indices stay aligned.
				if (f.isHidden()) {
					continue;
				}
				files.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}
}
