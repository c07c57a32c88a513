/*
 * Shows a grey placeholder screen with its screen type printed large and centred in white.
 * onCreateView builds the view through createView and then sets up the frame; currentActivity is
 * refreshed in both onCreate and onCreateView.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BI_ConfigFromScreenID extends Plugin {
	private static final String SCREEN_TYPE = "useCfgID";
	private FragmentActivity currentActivity;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	@Override
	public View createView(FragmentActivity activity) {
		// Fills its parent in both directions and centres the single label.
		LinearLayout sampleLayout = new LinearLayout(activity);
		sampleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		sampleLayout.setBackgroundColor(Color.GRAY);

		sampleLayout.setGravity(Gravity.CENTER);

		TextView sampleTextView = new TextView(activity);
		sampleTextView.setText(getScreenType());
		sampleTextView.setTextColor(Color.WHITE);
		sampleTextView.setTextSize(40);
		sampleLayout.addView(sampleTextView);

		return sampleLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentActivity = getActivity();
		// The view must exist before setupFrameUi runs.
		View view = createView(currentActivity);
		super.setupFrameUi();
		return view;
	}
}
