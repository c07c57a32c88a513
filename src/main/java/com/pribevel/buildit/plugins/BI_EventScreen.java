/*
 * Builds a scrolling column for one event config. createView stacks the title, the date, an
 * optional picture and the text, in that order, inside a padded vertical LinearLayout. The picture
 * is decoded from the files directory, where getContentFiles queued it for download, so it appears
 * only once that file is on disk. onCreateView builds the view from the hosting activity and then
 * calls setupFrameUi.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.utils.AUL_Metrics;

/**
 * Shows one event: its "t" title, its date, its picture and its text.
 */
public class BI_EventScreen extends Plugin {

	private static final String SCREEN_TYPE = "evtSc";
	public static final String KEY_DATE = "evtDt";
	public static final String KEY_TEXT = "evtTxt";
	public static final String KEY_IMAGE = "evtImg";

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Queues the event's picture.
	 */
	public static void getContentFiles(Config onion, ConfigMgr configMgr) {
		// An empty image name queues nothing.
		String fileStr = onion.stringForKey(KEY_IMAGE);
		if (!fileStr.equals("")) {
			configMgr.getUDM().getDlQue().addFile(fileStr);
		}
	}

	@Override
	public View createView(FragmentActivity activity) {
		ConfigMgr configMgr = ConfigMgr.getInstance();
		Config onion = getConfig();

		ScrollView scrollView = new ScrollView(activity);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, WEIGHT_ONE));
		scrollView.setBackgroundColor(configMgr.getColourBackground());

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = AUL_Metrics.dpToPixels(10, activity);
		layout.setPadding(padding, padding, padding, padding);
		scrollView.addView(layout);

		TextView title = new TextView(activity);
		title.setTextSize(22);
		title.setText(onion.stringForKey(TITLE));
		layout.addView(title);

		TextView date = new TextView(activity);
		date.setText(onion.stringForKey(KEY_DATE));
		layout.addView(date);

		String image = onion.stringForKey(KEY_IMAGE);
		if (!image.equals("")) {
			// The image is decoded at full size from filesDir + "/" + name. decodeFile gives null
			// for a missing or unreadable file, and then the picture is left out while the rest of
			// the screen still shows.
			Bitmap bitmap = BitmapFactory.decodeFile(activity.getFilesDir() + "/" + image);
			if (bitmap != null) {
				ImageView imageView = new ImageView(activity);
				// Keeps the picture's aspect ratio when the view scales it to the column width.
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(bitmap);
				layout.addView(imageView);
			}
		}

		TextView text = new TextView(activity);
		text.setText(onion.stringForKey(KEY_TEXT));
		layout.addView(text);

		// A text colour of 0 (fully transparent) keeps the theme's text colour.
		int textColour = configMgr.getColourTableRowText();
		if (textColour != 0) {
			title.setTextColor(textColour);
			date.setTextColor(textColour);
			text.setTextColor(textColour);
		}

		return scrollView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(getActivity());
		super.setupFrameUi();
		return view;
	}
}
