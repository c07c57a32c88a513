package com.pribevel.buildit;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pribevel.buildit.utils.AUL_Log;

/*
 * Class that creates the display view for the splash screen
 * of the app. Displays a landscape or portrait version
 * of the default image depending on orientation. Also
 * instantiates a customized progress bar that shows the
 * percentage of files that have completed the download
 * process
 */
public class MainUiFragment extends Fragment {

	// Just static keys for the state bundle.
	private static final String KEY_INDETERMINATE = "indeterminate";
	private static final String KEY_PROGRESS = "progress";
	private static final String KEY_MAX = "max";
	private int progress;
	private int max;
	private boolean indeterminate;

	private ProgressBar dlProgressBar;
	private static Handler mMessageHandler;


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Call method to setup the display's views
		View view = setupUi();

		// Call method to create handler for displays view
		setupHandler();
		// A fresh start leaves the bar indeterminate with max 0 until the handler gets a positive
		// file count. A restore brings back the last count and progress so rotation does not reset
		// the bar.
		if (savedInstanceState != null) {
			indeterminate = savedInstanceState.getBoolean(KEY_INDETERMINATE);
			progress = savedInstanceState.getInt(KEY_PROGRESS);
			max = savedInstanceState.getInt(KEY_MAX);
		} else {
			indeterminate = true;
			progress = 0;
			max = 0;
		}

		// Set the variables of the progress bar from the data that was saved
		dlProgressBar.setIndeterminate(indeterminate);
		// Max is set before progress because ProgressBar clamps progress to the current max. In
		// the reverse order a restored progress of 5 would be clamped against the old max of 0.
		dlProgressBar.setMax(max);
		dlProgressBar.setProgress(progress);

		return view;
	}


	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		saveState.putBoolean(KEY_INDETERMINATE, indeterminate);
		saveState.putInt(KEY_PROGRESS, progress);
		saveState.putInt(KEY_MAX, max);
	}


	@SuppressWarnings("deprecation")
	private View setupUi() {
		Activity parentActivity = getActivity();
		/*
		 * create skeleton layouts for this display to fill and add children views to.
		 * First create a frame layout that will fill the screen
		 */
		FrameLayout frameLayout = new FrameLayout(parentActivity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(layoutParams);

		// The check below reads the configuration in effect now. A landscape image can still be
		// chosen before the portrait lock applies.
		parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// create image view that contains it's image and add it to it's layout, This layout will take up
		// the entire screen. This view covers the background, everything else will be transparent views over this one
		ImageView imageView = new ImageView(parentActivity);
		if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			imageView.setImageResource(R.drawable.default_landscape);
		}
		else
		{
			imageView.setImageResource(R.drawable.default_portrait);
		}
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// add image view to a linear layout, add linear layout to frame layout
		LinearLayout imageLinearLayout = new LinearLayout(parentActivity);
		imageLinearLayout.setLayoutParams(layoutParams);
		imageLinearLayout.addView(imageView);
		frameLayout.addView(imageLinearLayout);

		// Create a linear layout that will be used as the root for the progress bar, set its parameters to fill the screen
		// then add it to the frame layout
		LinearLayout pbRootLinearLayout = new LinearLayout(parentActivity);
		pbRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams pbFrameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pbRootLinearLayout.setLayoutParams(pbFrameLayoutParams);
		// The children's weights of .66 and .33 add up to .99 of this sum of 1, so about 1% at the
		// bottom stays empty. On a 1920px screen the spacer gets about 1267px and the bar area
		// about 634px.
		pbRootLinearLayout.setWeightSum(1);

		// create the progress bar
		dlProgressBar = new ProgressBar(parentActivity, null, android.R.attr.progressBarStyleHorizontal);
		final int blue = Color.rgb(48, 179, 228);
		final int gray = Color.rgb(38, 44, 45);

		/*
		 * Create the progress bar's layered drawable. Consists of two filled rectangles, a gray background
		 * and a clipped blue progress rectangle.
		 * Start with the progress drawable, should be the blue rectangle
		 */
		GradientDrawable pbFilled = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {blue, blue });
		ClipDrawable clip = new ClipDrawable(pbFilled, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// setup layered drawable, put it in the progress bar
		GradientDrawable pbUnfilled = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {gray, gray });

		// Layer order sets draw order, so the gray track is drawn under the blue fill. The
		// ClipDrawable shows a left-anchored slice in proportion to its level (0 to 10000), which
		// the bar drives from progress/max.
		LayerDrawable myLayer = new LayerDrawable(new Drawable[] {pbUnfilled, clip });
		dlProgressBar.setProgressDrawable(myLayer);

		// scale the progress bar down to 70 percent of its width and 40 percent of its height
		dlProgressBar.setScaleX(.7f);
		dlProgressBar.setScaleY(.4f);
		LinearLayout.LayoutParams pbLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlProgressBar.setLayoutParams(pbLayoutParams);

		// create a dummy linear layout. It takes up the top 2/3 of the root linear layout
		// (which is also configured to match the screen), so the next child layout
		// ends up in the bottom third of the screen.
		LinearLayout pbInnerLinearLayout1 = new LinearLayout(parentActivity);
		LinearLayout.LayoutParams pbInnerLinearLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		pbInnerLinearLayoutParams1.weight = .66f;
		pbInnerLinearLayout1.setLayoutParams(pbInnerLinearLayoutParams1);

		// create another linear layout, make vertical and attach to root Linear Layout
		LinearLayout pbInnerLinearLayout2 = new LinearLayout(parentActivity);
		pbInnerLinearLayout2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams pbInnerLinearLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		pbInnerLinearLayoutParams2.weight = .33f;
		pbInnerLinearLayout2.setLayoutParams(pbInnerLinearLayoutParams2);

		// create the small spinner progress bar
		ProgressBar spinner = new ProgressBar(parentActivity, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spinner.setLayoutParams(spinnerLayoutParams);


		pbInnerLinearLayout2.addView(spinner);
		pbInnerLinearLayout2.addView(dlProgressBar);

		pbRootLinearLayout.addView(pbInnerLinearLayout1);
		pbRootLinearLayout.addView(pbInnerLinearLayout2);

		frameLayout.addView(pbRootLinearLayout);

		return frameLayout;
	}


	private void setupHandler() {
		// A Handler built with no Looper binds to the thread running onCreateView, so download
		// threads can post here and the bar is updated on the UI thread. The static field is
		// replaced on every onCreateView, and only the newest handler is handed to ConfigMgr.
		mMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int value = msg.arg1;
				switch (msg.what) {
				// what 1 means one file finished. arg1 is the increment added to the running
				// total, not an absolute position.
				case 1:
					AUL_Log.d("Handler", "File D/L Completed");
					progress += value;
					dlProgressBar.setProgress(progress);
					break;
				// what 2 carries the total file count in arg1. Zero or a negative count leaves the
				// bar indeterminate. For example, a count of 12 gives max 12, and each completion
				// of 1 then advances the bar by 1/12.
				case 2:
					AUL_Log.d("Handler", "Initial Count: " + value);
					if(value > 0) {
						max = value;
						indeterminate = false;
						dlProgressBar.setIndeterminate(indeterminate);
						dlProgressBar.setMax(max);
						dlProgressBar.setProgress(0);
					}
					break;

				}// end switch

			}// end handle msg
		};

		ConfigMgr.getInstance().setUIHandler(mMessageHandler);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The handler goes with the view it updates, so downloads no longer reach or hold it;
		// onCreateView hands a new one to ConfigMgr.
		ConfigMgr.getInstance().setUIHandler(null);
		mMessageHandler.removeCallbacksAndMessages(null);
		mMessageHandler = null;
	}

}// end main fragment
