/*
 * Shows a placeholder screen for a screen type that has no implementation: a full-size splash
 * image picked by the device's current orientation, with red text over it naming the configured
 * screen type. onCreateView builds the view through createView, then applies the base class frame
 * setup for the status bar, background colour, action bar and orientation.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.R;

/**
 * Placeholder plugin shown for a screen type that has no implementation
 */
public class PluginNotImplemented extends Plugin {

    private PluginMgr pluginMgr;
    private FragmentActivity currentActivity;

    /**
     * Dummy onCreate
     */
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so that a config saved before recreation is read back
        // before createView reads it through getConfig.
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
        pluginMgr = PluginMgr.getInstance();
    }


    /**
     * @param activity
     * @return View
     */
    public View createView(FragmentActivity activity) {
        RelativeLayout layout = new RelativeLayout(activity);

        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        //Initialise elements
        ImageView imgView = new ImageView(activity);
        Resources res = activity.getResources();
        //Show correct splash screen depending on screen orientation
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgView.setImageResource(R.drawable.default_landscape);
        } else {
            imgView.setImageResource(R.drawable.default_portrait);
        }
        imgView.setLayoutParams(layoutParams);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imgView);

        TextView txtView = new TextView(activity);
        // getConfig falls back to the host activity's config when none was set, so the host must
        // then be a ViewHostActivity.
        txtView.setText("Plugin not implemented yet (" + getConfig().stringForKey(SCREEN_TYPE) + ")");
        txtView.setTextSize(40);
        txtView.setTextColor(Color.RED);
        txtView.setShadowLayer(5f, -3f, -3f, Color.BLACK);
        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The text is added after the image, so it is drawn on top of it.
        layout.addView(txtView);

        return layout;
    }

    /**
     * OnCreateView() - Called each time the plugin page is shown.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(getActivity());
        // This runs after the view is built; the status bar and background steps are skipped if
        // they were already set since the last attach.
        super.setupFrameUi();
        return view;
    }
}
