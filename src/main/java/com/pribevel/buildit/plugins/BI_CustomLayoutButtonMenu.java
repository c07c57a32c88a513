/*
 * Shows a menu screen of image buttons laid over a background image, with each button's position
 * and size read from configuration and scaled to the device. createView gives its root layout the
 * id held in startingId and then advances the counter. onSaveInstanceState saves that id and
 * onCreateView restores it, so a recreated screen keeps the same root id. Buttons sit in a
 * full-screen child layout, placed with portrait or landscape keys, and each gets its click
 * handling from setMenuButtonsOnClickListener with the current startingId. onReselected restarts
 * the screen's icon transaction in the root layout, tagged with the screen type and startingId.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.controls.AUL_Background;

/** BuildIt plugin to handle a Custom Layout Button Menu
 *
 * @BuildIPluginScreenType "clbm"
 * */
public class BI_CustomLayoutButtonMenu extends Plugin {

    private static final String SCREEN_TYPE = "clbm";

    /** Returns the screen type identifier */
    public static String getScreenType() {
        return(SCREEN_TYPE);
    }

    /**
     * Portrait geometry keys in the 768x1024 design space; the "bl" keys below hold the landscape
     * geometry.
     */
    private static final String KEY_BUTTON_POSITION_X = "bx";
    private static final String KEY_BUTTON_POSITION_Y = "by";
    private static final String KEY_BUTTON_SIZE_WIDTH = "bw";
    private static final String KEY_BUTTON_SIZE_HEIGHT = "bh";

    private static final String KEY_BUTTON_LANDSCAPE_POSITION_X = "blx";
    private static final String KEY_BUTTON_LANDSCAPE_POSITION_Y = "bly";
    private static final String KEY_BUTTON_LANDSCAPE_SIZE_WIDTH = "blw";
    private static final String KEY_BUTTON_LANDSCAPE_SIZE_HEIGHT = "blh";

    private static final String STARTING_ID = "clbm-startingId";

    private FragmentActivity currentActivity;

    private RelativeLayout fragmentLayout;

    /**
     * -2 marks that no layout id has been taken yet, so createView fetches one itself when it is
     * called without onCreateView.
     */
    private int startingId = -2;
    private PluginMgr pluginMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
        pluginMgr = PluginMgr.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh screen takes a new id from PluginMgr; a recreated one reuses the saved root id
        // so its layout id stays the same.
        if (savedInstanceState == null) {
            this.startingId = pluginMgr.getLayoutId();
        } else {
            this.startingId = savedInstanceState.getInt(STARTING_ID);
        }

        if (savedInstanceState == null) {
            this.startingId = pluginMgr.getLayoutId();

        } else {
            this.startingId = savedInstanceState.getInt(STARTING_ID);

        }
        View view = createView(this.getActivity());
        super.setupFrameUi();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // After createView startingId is one past the root layout's id, so the root layout's id,
        // which screens opened from here use as container, is saved.
        outState.putInt(STARTING_ID, this.startingId - 1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View createView(FragmentActivity activity) {

        if(startingId == -2){
            this.startingId = PluginMgr.getInstance().getLayoutId();
        }

        fragmentLayout = new RelativeLayout(activity);
        // Giving the root layout a click listener makes it clickable, so taps on empty space are
        // consumed here and do not reach views underneath.
        fragmentLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fragmentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fragmentLayout.setId(startingId);
        fragmentLayout.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());
        // From here on startingId is one past the root id; this value is handed to each button and
        // used in onReselected.
        startingId++;
        clickLimiter = false;

        AUL_Background backgroundImageView = new AUL_Background(activity);

        // The background file name comes from "bgFile" and is resolved inside the app's private
        // files directory.
        String fn = activity.getFilesDir() + "/" +getConfig().stringForKey("bgFile");
        backgroundImageView.setImageBitmap(fn, activity);

        fragmentLayout.addView(backgroundImageView);

        Float screenWidth =  new Float(ConfigMgr.getInstance().getWidth(activity));
        Float screenHeight =  new Float(ConfigMgr.getInstance().getHeight(activity));

        // Button positions are given for a 768x1024 layout
        Float assetWidth = 768f;
        Float assetHeight = 1024f;

        Float widthMultiplier = 1f;
        Float heightMultiplier = 1f;

        int actionBarHeight = 0;

        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,activity.getResources().getDisplayMetrics());
        }
        // With a zero width or height both multipliers stay 1, so config values are used as raw
        // pixels. Example: a 1080x1920 screen with a 168 px action bar gives 1080/768 = 1.40625
        // and 1920/1192 ≈ 1.611. A button at x=100, y=200, size 300x150 then lands at left 140,
        // top 322, size 421x241, since the int casts truncate.
        if(screenHeight != 0 && screenWidth != 0) {
            widthMultiplier = screenWidth / assetWidth;
            heightMultiplier = screenHeight / (assetHeight + actionBarHeight);
        }

        ConfigArray buttons = getConfig().arrayForKey("sm");
        if( buttons != null){
            RelativeLayout buttonsLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            buttonsLayout.setLayoutParams(buttonsLayoutParams);

            // Without a container the buttons are pushed down by the action bar height, matching
            // the height added to the divisor above.
            if(getContainer() == null ) {
                buttonsLayout.setPadding(0, actionBarHeight, 0, 0);
            }

            for (int i = 0; i < buttons.length(); i++) {
                Config button = buttons.getConfigAtIndex(i);

                int x = 0;
                int y = 0;
                int width = 0;
                int height = 0;

                // Landscape geometry is used when the device is in landscape or when this screen's
                // "vOr" value is 3; otherwise the portrait keys apply.
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getConfig().intForKey("vOr") == 3) {
                    x = button.intForKey(KEY_BUTTON_LANDSCAPE_POSITION_X);
                    y = button.intForKey(KEY_BUTTON_LANDSCAPE_POSITION_Y);
                    width = button.intForKey(KEY_BUTTON_LANDSCAPE_SIZE_WIDTH);
                    height = button.intForKey(KEY_BUTTON_LANDSCAPE_SIZE_HEIGHT);
                }else{
                    x = button.intForKey(KEY_BUTTON_POSITION_X);
                    y = button.intForKey(KEY_BUTTON_POSITION_Y);
                    width = button.intForKey(KEY_BUTTON_SIZE_WIDTH);
                    height = button.intForKey(KEY_BUTTON_SIZE_HEIGHT);
                }

                Button imageButton = new Button(activity);

                // createFromPath returns null when the "cusico" file cannot be read or decoded,
                // which leaves the button without a background.
                Drawable bg = Drawable.createFromPath(activity.getFilesDir() + "/" + button.stringForKey("cusico"));

                // setBackground exists from API 16 onward; older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageButton.setBackground(bg);
                } else {
                    imageButton.setBackgroundDrawable(bg);
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(width * widthMultiplier), (int)(height * heightMultiplier));
                lp.leftMargin = (int)(x * widthMultiplier);
                lp.topMargin = (int)(y * heightMultiplier);

                setMenuButtonsOnClickListener(button, activity, imageButton, fragmentLayout, startingId, SCREEN_TYPE);
                buttonsLayout.addView(imageButton, lp);
            }
            fragmentLayout.addView(buttonsLayout);
        }
        return fragmentLayout;
    }

    @Override
    public void onReselected() {
        // The transaction tag joins the screen type and startingId, for example "clbm43" when
        // startingId is 43.
        PluginMgr.getInstance().startStandardIconTransaction(currentActivity, getConfig(), fragmentLayout.getId(), true, getScreenType()+startingId, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void getContentFiles(final Config onion, final ConfigMgr configMgr) {
    }
}
