/*
 * Acts as a menu entry rather than a content screen: when selected, it reads the number under the
 * "dialNumBtn" key and opens the make-a-call dialog with displayInputScreen true. Its view is only
 * a background-coloured layout. onCallButtonConfirm starts the actual call for a given number.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.utils.AUL_AlertDialogManager;

public class BI_DialPhoneNumberButton extends Plugin{
	private String dialNumber;
	private FragmentActivity currentActivity;

    private static final String SCREEN_TYPE = "dialNumBtn";

    /** Returns the screen type identifier */
    public static String getScreenType() {
        return(SCREEN_TYPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentActivity = getActivity();
		View view = createView(currentActivity);
        super.setupFrameUi();
		return view;
    }
	
	@Override
	public boolean onSelected() {
		currentActivity = getActivity();
		onCallButtonClick(getConfig(), currentActivity, true);

		return true;
	}

	/**
	 * Static, so the dialog can be opened from a config alone; the number is read from the config
	 * on every call.
	 */
	public static void onCallButtonClick(Config cfg, FragmentActivity act, boolean displayInputScreen) {
		String dialNumber =  cfg.stringForKey("dialNumBtn");
		AUL_AlertDialogManager.createMakeACallAlertDialog(act, dialNumber, displayInputScreen);
	}

	public static void onCallButtonConfirm(Activity currentActivity, String dialNumber) {
		// ACTION_CALL with a tel: URI places the call directly, and the platform only allows this
		// when the app holds the CALL_PHONE permission.
		String uri = "tel:" + dialNumber;
		Intent call = new Intent(Intent.ACTION_CALL);
		call.setData(Uri.parse(uri));
		currentActivity.startActivity(call);
	}
	
	@Override
	public View createView(FragmentActivity activity) {
        LinearLayout mainLayout = new LinearLayout(activity);
		
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mainLayout.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());

		return(mainLayout);
	}
}
