package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;

/**
 * Template plugin that shows its screen type on a grey background
 */
public class PluginTemplate extends Plugin {

    //Screen type
    private static final String SCREEN_TYPE = "plgn1";
    /**
     * This SCREEN_TYPE hides Plugin.SCREEN_TYPE inside this class, so here it is "plgn1", not the
     * "st" config key. STARTING_ID becomes "plgn1-startingId".
     */
    private static final String STARTING_ID = SCREEN_TYPE + "-startingId";

    //Unique starting id, used to identify correct bundle
    private int startingId;

    //Used for ids
    private int currId;
    private PluginMgr pluginMgr;
    private FragmentActivity currentActivity;

    //Must implement this static function and return all content files, content files will then
    //be automatically downloaded
    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
        //Add content files and recursively run through sub menus to
        //make sure they are all added
    }

    /**
     * @return Type of plugin
     */
    public static String getScreenType() {
        // Static, so this hides Plugin.getScreenType and is not dispatched through an instance.
        return SCREEN_TYPE;
    }

    /**
     * @param activity
     * @return View
     */
    public View createView(FragmentActivity activity) {
        LinearLayout layout = new LinearLayout(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WEIGHT_ONE);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.GRAY);
        layout.setGravity(Gravity.CENTER);

        TextView txtView = new TextView(activity);
        txtView.setText(getScreenType());
        txtView.setTextColor(Color.WHITE);
        txtView.setTextSize(40);
        layout.addView(txtView);

        return layout;
    }

    /**
     * OnCreate() - Called when the plugin is created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
        pluginMgr = PluginMgr.getInstance();
    }

    /**
     * OnCreateView() - Called when the view is created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new starting id is taken only on first creation. After recreation the saved one is
        // restored, so ids and the tags built from them stay the same.
        if (savedInstanceState == null) {
            startingId = pluginMgr.getLayoutId();
            currId = startingId;
        } else {
            startingId = savedInstanceState.getInt(STARTING_ID);
            currId = startingId;
        }
        View view = createView(getActivity());
        ConfigArray onions = getConfig().arrayForKey(Plugin.SUB_MENU);
        // Child fragments are added only on first creation, since the child fragment manager
        // restores them itself afterwards, and only when the config has a sub menu.
        if (savedInstanceState == null && onions != null) {
            // Begin the transaction
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < onions.length(); i++) {
                //TODO: sub menu code goes here
            }
            // Complete the changes added above
            ft.commit();
        }
        super.setupFrameUi();
        return view;
    }


    /**
     * Saves the starting id
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Read back in onCreateView when the fragment is recreated.
        savedInstanceState.putInt(STARTING_ID, startingId);
        super.onSaveInstanceState(savedInstanceState);
    }

}
