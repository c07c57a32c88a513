/*
 * Launches a Skype call for the contact name stored in its config when the screen is selected. No
 * view is built; onSelected hands the config to onSkypeButtonClick, which opens a "skype:" URI
 * with an ACTION_VIEW intent.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.utils.AUL_Log;

public class BI_CallOnSkypeButton extends Plugin {
    private static final String SCREEN_TYPE = "clSkpe";
    private FragmentActivity currentActivity;

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    @Override
    public View createView(FragmentActivity activity) {
        // No layout is built; all the work happens in onSelected.
        return null;
    }

    public static void onSkypeButtonClick(Config config, Activity activity) {

        // The contact name is stored under the screen type key itself.
        String contactName = config.stringForKey(SCREEN_TYPE);


        Intent sky = new Intent(Intent.ACTION_VIEW);

        sky.setData(Uri.parse("skype:" + contactName));

        // Thrown when no installed app handles the skype: scheme; the error is logged and otherwise ignored.
        try {
            activity.startActivity(sky);
        } catch (ActivityNotFoundException e) {
            AUL_Log.d("Skype", "Could not launch Intent: No application found to handle it. Do nothing.");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSelected() {
        currentActivity = getActivity();
        // Needs the activity, because startActivity is called on it.
        onSkypeButtonClick(getConfig(), currentActivity);

        return true;
    }
}
