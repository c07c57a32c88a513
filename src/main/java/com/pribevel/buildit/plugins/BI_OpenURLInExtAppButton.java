/*
 * Opens a URL in whichever external app handles it, through a static helper that other code can
 * call. The screen itself is just a black layout that fills its parent. onCreate records the
 * activity and the plugin manager, and onCreateView builds the view and then sets up the frame.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.PluginMgr;

public class BI_OpenURLInExtAppButton extends Plugin {

    private static final String SCREEN_TYPE = "opnURLExtAppBtn";
    private FragmentActivity currentActivity;
    private PluginMgr pluginMgr;

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed URL. If no app can take it, a short toast names
     * the scheme: for example, "tel:123" gives "No application found to handle the link (tel)."
     */
    public static void onURLClick(String url, Activity activity) {

        Intent browser = new Intent(Intent.ACTION_VIEW);

        browser.setData(Uri.parse(url));
        try {
            activity.startActivity(browser);
        }
        catch (ActivityNotFoundException e) {
            // Tell the user which link scheme could not be handled.
            String scheme = null;
            // The scheme is the text before the first colon; a null URL or one without a colon
            // gives a message without the parenthesised part.
            if (url != null && url.contains(":")) {
                scheme = url.substring(0, url.indexOf(":"));
            }
            
            String msg = "No application found to handle the link";
            if (scheme != null) {
                msg += " (" + scheme + ")";
            }
            msg += ".";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View createView(final FragmentActivity activity) {

        LinearLayout ll = new LinearLayout(activity);
        // The weight lets the black layout take up the space left in a weighted parent.
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WEIGHT_ONE));
        ll.setBackgroundColor(Color.BLACK);

        return ll;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = getActivity();
        pluginMgr = PluginMgr.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(getActivity());

        super.setupFrameUi();

        return view;
    }
}
