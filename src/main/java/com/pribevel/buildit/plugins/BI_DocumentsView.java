/*
 * Builds a list screen from the plugin's sub-menu configs. createView copies each entry into
 * documents and attaches a DocumentAdapter and this fragment, as click listener, to a full-size
 * ListView. currentActivity is set in onCreate and set again by createView, which onCreateView
 * calls before setupFrameUi. The row tap and the row's Email button both turn a position into a
 * file Uri through getDocumentUri. That Uri points into the files directory, where getContentFiles
 * queued the same file names for download.
 */
package com.pribevel.buildit.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_Metrics;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the documents of the "sm" config array, each with title "t" and file "f". Tapping a row
 * opens the downloaded file in another app, and each row's button emails the file.
 */
public class BI_DocumentsView extends Plugin implements AdapterView.OnItemClickListener {

	private static final String SCREEN_TYPE = "docs";

	private FragmentActivity currentActivity;
	/**
	 * Rebuilt on every createView call. Adapter positions index straight into it, so it must be
	 * filled before the list asks for rows.
	 */
	private ArrayList<Config> documents;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Queues the file of each document.
	 */
	public static void getContentFiles(Config onion, ConfigMgr configMgr) {
		// A missing sub-menu array queues nothing, and entries with an empty file name are
		// skipped, so only named files reach the download queue.
		ConfigArray onions = onion.arrayForKey(SUB_MENU);
		if (onions != null) {
			for (int i = 0; i < onions.length(); i++) {
				String fileStr = onions.getConfigAtIndex(i).stringForKey(SERVER_CONTENT_FILE);
				if (!fileStr.equals("")) {
					configMgr.getUDM().getDlQue().addFile(fileStr);
				}
			}
		}
	}

	@Override
	public View createView(FragmentActivity activity) {
		// This replaces the activity stored in onCreate with the one passed in, so the rows and
		// intents use the activity that built the view.
		currentActivity = activity;
		documents = new ArrayList<Config>();

		// With no sub-menu array, documents stays empty and the list shows no rows.
		ConfigArray onions = getConfig().arrayForKey(SUB_MENU);
		if (onions != null) {
			for (int i = 0; i < onions.length(); i++) {
				documents.add(onions.getConfigAtIndex(i));
			}
		}

		ListView table = new ListView(activity);
		table.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		table.setBackgroundColor(ConfigMgr.getInstance().getColourTableRow());
		// The adapter and the click listener read the same documents list, so a position maps to
		// the same entry for display, tap and email.
		table.setAdapter(new DocumentAdapter());
		table.setOnItemClickListener(this);
		return table;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(currentActivity);
		super.setupFrameUi();
		return view;
	}

	private Uri getDocumentUri(int position) {
		// The file name is resolved against getFilesDir, where downloads are saved; for example
		// "a.pdf" gives a file Uri ending in filesDir/a.pdf.
		File file = new File(currentActivity.getFilesDir(), documents.get(position).stringForKey(SERVER_CONTENT_FILE));
		return Uri.fromFile(file);
	}

	/**
	 * Opens the tapped document with an app that views its type.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Uri uri = getDocumentUri(position);
		// The MIME type comes from the Uri's extension, for example "pdf" gives "application/pdf";
		// an unknown extension gives a null type.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		// startActivity throws ActivityNotFoundException when no app handles the intent. It is
		// caught here, so the tap shows a toast instead of crashing.
		try {
			currentActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AUL_Log.d("DocumentsView", "No application found to open " + uri);
			Toast.makeText(currentActivity, "No application found to open this document.", Toast.LENGTH_SHORT).show();
		}
	}

	class DocumentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return documents.size();
		}

		@Override
		public Object getItem(int position) {
			return documents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, matching indexes into documents.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {
			// convertView is ignored, so every call builds a new row.
			LinearLayout row = new LinearLayout(currentActivity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// 10dp of vertical padding, for example 20 pixels at density 2.0.
			int borderPixels = AUL_Metrics.dpToPixels(10, currentActivity);
			row.setPadding(0, borderPixels, 0, borderPixels);

			TextView titleView = new TextView(currentActivity);
			titleView.setTextColor(ConfigMgr.getInstance().getColourTableRowText());
			titleView.setText(documents.get(position).stringForKey(TITLE));
			// A width of 0 with WEIGHT_ONE makes the title take all the width the button leaves.
			row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, WEIGHT_ONE));

			Button emailButton = new Button(currentActivity);
			emailButton.setText("Email");
			// Not focusable, so the row itself still takes taps.
			emailButton.setFocusable(false);
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final, so each row's listener emails that row's own document.
					BI_SendEmailButton.onDocumentEmailButtonClick(currentActivity, getDocumentUri(position));
				}
			});
			row.addView(emailButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return row;
		}
	}
}
