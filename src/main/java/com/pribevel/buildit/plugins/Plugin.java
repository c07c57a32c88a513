package com.pribevel.buildit.plugins;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.ViewHostActivity;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_LegalFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class that defines a control that can be added to a controller as a plugin
 * This is the base class that must be extended and implemented when creating a new buildIt control
 */
public abstract class Plugin extends Fragment {

    public static final String SERVER_CONTENT_FILE = "f";
    public static final String USE_CONFIG_FROM_SCREEN_ID = "useCfgID";
    public static final String LANDSCAPE_ENABLED = "lndscp";
    public static final String TITLE = "t";
    public static final String SHOW_SCROLL_BAR = "shwScrlBr";
    public static final String VIEW_ORIENTATION = "vOr";
    /**
     * Screen footer plugin
     */
    public static final String SCREEN_FOOTER_CONFIG = "scFtr";
    /**
     * Screen header plugin config
     */
    public static final String SCREEN_HEADER_CONFIG = "scHdr";
    public static final String BACKGROUND_IMAGE_FILE_NAME = "bgFile";
    public static final String BACKGROUND_IMAGE_LANDSCAPE_FILE_NAME = "bgLndscpFile";
    public static final String CUSTOM_ICON_FILE_NAME = "cusico";
    public static final String KEY_SBIMG = "SBImg";
    public static final String KEY_TB_ICON = "tbico";
    public static final String SCREEN_PASSWORD = "spw";
    public static final String SCREEN_PASSWORD_BACKGROUND_IMAGE_FILE_NAME = "spwBgImg";
    public static final String ICON_CUSTOM_BACKGROUND_TILED_IMAGE = "icoCusBGTileImg";
    public static final String SCREEN_TYPE = "st";
    public static final String SCREEN_ID = "ID";
    public static final String STOCK_BACKGROUND_IMAGE_FILE_NAME = "SCbgImg";
    public static final String STOCK_CONTENT_BACKGROUND_IMAGE_LANDSCAPE_FILE_NAME = "SCbgLndscpImg";
    public static final String SHOW_NAV_BAR = "shwNavBr";
    public static final String HIDE_PAGE = "hide";
    public static final String SUB_MENU = "sm";
    /**
     * Same key as SUB_MENU.
     */
    public static final String TABLE_VIEW_SUB_MENU_CONFIG = "sm";
    /**
     * Request codes for intents
     */
    public static final int ACTIVITY_ID_SELECT_PHOTO = 100;
    public static final int ACTIVITY_ID_TAKE_PHOTO = 101;
    /**
     * Weight of a plugin used by linear layouts
     */
    public static final float WEIGHT_ONE = 1.0f;
    /**
     * Fractions of the height reported by ConfigMgr, used for the header and footer layouts.
     */
    public static final double HEADER_HEIGHT = 0.08d;
    public static final double FOOTER_HEIGHT = 0.08d;
    /**
     * Static and shared by every plugin, and stays "" unless assigned. Subclasses declare their
     * own static getScreenType. Static calls resolve by the class named at the call site, so
     * Plugin.getScreenType() returns this field, never a subclass type.
     */
    protected static String screenType = "";
    protected View container;
    protected Plugin parentPlugin;
    protected boolean showActionBar = false;
    /**
     * Read once when the fragment is constructed, so isNativeNavigation() does not follow later
     * changes in ConfigMgr.
     */
    private boolean nativeNavigation = ConfigMgr.getInstance().isNativeNavigation();
    private boolean retained = false;
    protected boolean clickLimiter = false;
    private Config onion;
    /**
     * Bundle key under which a plugin keeps its config's JSON text across recreation.
     */
    private static final String SAVED_ONION = "PluginOnion";
    /**
     * Counter for the fragment tags handed out by setMenuButtonsOnClickListener. It starts at -1
     * so the first button gets offset 0. It is never reset in this class, so each call takes the
     * next number.
     */
    private int currentTag = -1;
    /**
     * These two flags make the background colour and status bar apply once per attach, and
     * onAttach resets them.
     */
    private boolean backgroundColourSet = false;
    private boolean showStatusBarSet = false;

    public Plugin() {
    }

    /**
     * @return Type of plugin
     */
    public static String getScreenType() {
        return screenType;
    }

    /**
     * Queues every top-level image named in onion for download, and an empty string means no file.
     * SBImg and tbico are queued as stock icons tagged with their key, and the rest as plain
     * files. Header and footer configs are then walked, including their sub menus.
     */
    public static void getBaseContentFiles(Config onion, ConfigMgr configMgr) {
        /*
        Check all top level images
         */
        String fileStr = onion.stringForKey(BACKGROUND_IMAGE_FILE_NAME);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addFile(fileStr);
        }
        fileStr = onion.stringForKey(BACKGROUND_IMAGE_LANDSCAPE_FILE_NAME);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addFile(fileStr);
        }
        fileStr = onion.stringForKey(CUSTOM_ICON_FILE_NAME);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addFile(fileStr);
        }
        fileStr = onion.stringForKey(KEY_SBIMG);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addStockIcon(fileStr, KEY_SBIMG);
        }
        fileStr = onion.stringForKey(KEY_TB_ICON);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addStockIcon(fileStr, KEY_TB_ICON);
        }
        fileStr = onion.stringForKey(SCREEN_PASSWORD_BACKGROUND_IMAGE_FILE_NAME);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addFile(fileStr);
        }
        fileStr = onion.stringForKey(ICON_CUSTOM_BACKGROUND_TILED_IMAGE);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addFile(fileStr);
        }
        /*
        Check header and footer for images
         */
        Config c = onion.configForKey(SCREEN_HEADER_CONFIG);
        if (c != null) {
            invokeGetContentFileSM(c, configMgr);
        }
        c = onion.configForKey(SCREEN_FOOTER_CONFIG);
        if (c != null) {
            invokeGetContentFileSM(c, configMgr);
        }
    }

    /**
     * Collects content files for onion, then recurses into every entry of its sub menu array. Null
     * entries are skipped, and a missing or empty array ends the recursion.
     */
    public static void invokeGetContentFileSM(Config onion, ConfigMgr configMgr) {
        invokeGetContentFile(onion, configMgr);
        /*
        Any Sub menus need to be checked too
         */
        ConfigArray subMenuArray = onion.arrayForKey(Plugin.SUB_MENU);
        if (subMenuArray != null && subMenuArray.length() > 0) {
            for (int i = 0; i < subMenuArray.length(); i++) {
                Config subMenuOnion = subMenuArray.getConfigAtIndex(i);
                if (subMenuOnion != null) {
                    invokeGetContentFileSM(subMenuOnion, configMgr);
                }
            }
        }
    }

    /**
     * Base files are queued for every config, even one whose type PluginMgr does not know. For a
     * known type, the class's public static getContentFiles is found by reflection and called with
     * a null receiver, so it must be static. getMethod also finds inherited public methods, so a
     * plugin class without its own version runs Plugin's empty one. Reflection failures are logged
     * and not rethrown, so one plugin cannot stop the walk.
     */
    public static void invokeGetContentFile(Config onion, ConfigMgr configMgr) {
        getBaseContentFiles(onion, configMgr);
        String pluginType = onion.stringForKey(Plugin.SCREEN_TYPE);
        PluginMgr pluginMgr = PluginMgr.getInstance();
        Class<?> plugin = pluginMgr.typeLookup(pluginType);
        /*
        Get the implemented function for this plugin, if not ignore
         */
        if (plugin != null) {
            try {
                Method m = plugin.getMethod("getContentFiles",
                        new Class[]{Config.class, ConfigMgr.class});
                m.invoke(null, onion, configMgr);
            } catch (NoSuchMethodException e) {
                AUL_Log.e("udm", "Method getBaseContentFiles(Config, String) does not exist:", e);
            } catch (IllegalAccessException e) {
                AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
            } catch (InvocationTargetException e) {
                AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
            }
        }
    }

    //Override this if you do have content files to download. This is a static function to allow content files to be checked
    //without creating a plugin instance
    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
    }

    public void setConfig(Config onion) {
        this.onion = onion;
    }

    /**
     * The config given by setConfig, or read back from the saved state when the fragment is
     * rebuilt after recreation. If neither gave one, this falls back to the host activity's
     * config. That needs the plugin attached to a ViewHostActivity, otherwise the cast fails.
     * Once set, the cached value is returned.
     */
    public Config getConfig() {
        if (onion == null) {
            onion = ((ViewHostActivity) getActivity()).getOnion();
        }
        return onion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt after recreation reads back the config it saved.
        if (onion == null && savedInstanceState != null && savedInstanceState.getString(SAVED_ONION) != null) {
            try {
                onion = new Config(savedInstanceState.getString(SAVED_ONION));
            } catch (Exception e) {
                AUL_Log.e("Plugin", "Saved config does not parse", e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (onion != null) {
            outState.putString(SAVED_ONION, onion.toString());
        }
    }

    public void setRetained() {
        retained = true;
    }

    /**
     * @return If screen is retained or not. If it is then do not change any settings in restore()
     * or onSelected() for example.
     */
    public boolean isRetained() {
        return retained;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        backgroundColourSet = false;
        showStatusBarSet = false;
    }

    /**
     * Sets up the status bar, background colour, action bar and orientation for this plugin.
     */
    protected void setupFrameUi() {
        // Every step works through getActivity(), so call this only while attached.
        ConfigMgr configMgr = ConfigMgr.getInstance();

        //Hide/show the status bar for this page
        showStatusBar(configMgr.getShowStatusBar());

        //Set background colour of activity from config
        int bgCol = configMgr.getColourBackground();
        setBackgroundColor(bgCol);

        //Set up the native action bar, which varies depending on whether it is native navigation or not
        nativeActionBarSetup(configMgr.isNativeNavigation());

        // When the tab bar controls orientation, this plugin's view orientation setting is
        // ignored.
        if (!configMgr.isTabBarControlsOrientation()) {
            //Check orientation and rotate accordingly
            checkPluginOrientationAndRotate(getActivity());
        }
    }

    /**
     * Show/hide the status bar
     *
     * @param show
     */
    protected void showStatusBar(boolean show) {
        // Only the first call after attach changes the window flag. Later calls, even with a
        // different value, are ignored until onAttach clears the flag.
        if (!showStatusBarSet) {
            if (show) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            showStatusBarSet = true;
        }
    }

    protected void showActionBar(boolean show) {
        try {
            if (show) {
                getActivity().getActionBar().show();
            } else {
                getActivity().getActionBar().hide();
            }
        } catch (NullPointerException npe) {
            AUL_Log.e("Plugin", "No Action Bar", npe);
        }
    }

    /**
     * Set background colour
     *
     * @param r
     * @param g
     * @param b
     */
    protected void setBackgroundColor(int r, int g, int b) {
        setBackgroundColor(Color.rgb(r, g, b));
    }

    /**
     * Set background colour
     *
     * @param bgColour
     */
    protected void setBackgroundColor(int bgColour) {
        // Only the first colour after attach is applied, and later calls are ignored until
        // onAttach clears the flag.
        if (!backgroundColourSet) {
            getActivity().getWindow().getDecorView().setBackgroundColor(bgColour);
            backgroundColourSet = true;
        }
    }

    /**
     * Setup action bar to the correct mode
     */
    protected void nativeActionBarSetup(boolean nativeNavigation) {
        //Setup the action bar
        ActionBar actionBar = getActivity().getActionBar();

        //Check if showing the navigation bar
        showActionBar(ConfigMgr.getInstance().isShowActionBar());
        // A theme without an action bar leaves nothing to set up.
        if (actionBar == null) {
            return;
        }

        // The home icon and title are shown only with native navigation. Both modes enable the
        // home button. Only native navigation requests the options menu, and otherwise the action
        // bar switches to tab navigation.
        actionBar.setDisplayShowHomeEnabled(nativeNavigation);
        actionBar.setDisplayShowTitleEnabled(nativeNavigation);
        //If using native navigation
        if (nativeNavigation) {
            setHasOptionsMenu(true);
            setHomeButtonEnabled(actionBar);
        } else {
            setHomeButtonEnabled(actionBar);
            //Setup tab buttons
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
    }

    /**
     * Set the home button enabled depending on android version
     * @param actionBar
     */
    public void setHomeButtonEnabled(ActionBar actionBar){
        // The action bar has setHomeButtonEnabled from API 14, so older versions skip the call.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Return onion as a string
     *
     * @return
     */
    public String printOnion() {
        String ret = "Onion is NULL";
        if (onion != null) {
            ret = onion.toString();
        }
        return ret;
    }

    /**
     * Override this function if you want to do something when this screen is selected
     */
    public boolean onSelected() {
        return false;
    }

    /**
     * @return if Build is being used as a native app
     */
    public boolean isNativeNavigation() {
        return nativeNavigation;
    }

    /**
     * Override this function if you want to do something when this screen is reselected (when already onscreen)
     */
    public void onReselected() {
    }

    /**
     * Override this function if you want to do something when this screen is restored
     */
    public void restore() {
    }

    /**
     * Calls Activity.setRequestedOrientation based on the configured view orientation
     *
     * @param activity
     */
    public void checkPluginOrientationAndRotate(Activity activity) {
        // Mapping: 1 follows the sensor, 3 locks landscape, any other value locks portrait. Only
        // the portrait case is recorded in ConfigMgr. A null activity leaves the orientation
        // unchanged.
        int orientationMode = getConfig().intForKey(Plugin.VIEW_ORIENTATION);
        if (activity != null) {
            if (orientationMode == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (orientationMode == 3) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                //Set this as the current orientation
                ConfigMgr.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Check if this screen can use landscape.
     */
    public boolean canUseLandscape() {
        try {
            String landscape = getConfig().stringForKey(Plugin.LANDSCAPE_ENABLED);
            // Only the exact string "true" enables landscape. Any other value, or a missing
            // config, gives false.
            if ("true".equals(landscape)) {
                return true;
            }
        } catch (NullPointerException npe) {
            AUL_Log.e("Plugin", "No landscape value", npe);
        }
        return false;
    }

    /**
     * Picks the click action of a menu button from the plugin type of cellData. Special button
     * types run their own action directly, and anything else opens the configured screen. Values
     * are copied into final locals so the anonymous listeners can capture them.
     */
    public void setMenuButtonsOnClickListener(final Config cellData, final FragmentActivity currentActivity, View view, View container, final int startingId, final String screenType) {
        // we have the possibility that this Share button is a ShareMenuButton.
        if (cellData.getPluginType().equals(BI_ShareMenuButton.getScreenType())) {
            final Resources resources = currentActivity.getResources();
            final Activity activity = currentActivity;
            final String appName = currentActivity.getString(R.string.app_name);
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    BI_ShareMenuButton.onShareButtonClick(resources, appName, activity);
                }
            });
        }
        // we have the possibility that this Dial button is a DialPhoneNumberButton.
        else if (cellData.getPluginType().equals(BI_DialPhoneNumberButton.getScreenType())) {
            final android.support.v4.app.FragmentActivity activity = currentActivity;
            final Config config = cellData;
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    BI_DialPhoneNumberButton.onCallButtonClick(config, activity, false);
                }
            });
        }
        // we have the possibility that this call button is a CallOnSkypeButton.
        else if (cellData.getPluginType().equals(BI_CallOnSkypeButton.getScreenType())) {
            final android.app.Activity activity = currentActivity;
            final Config config = cellData;
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    BI_CallOnSkypeButton.onSkypeButtonClick(config, activity);
                }
            });
        }
        // we have the possibility that this mail button is a SendEmailButton.
        else if (cellData.getPluginType().equals(BI_SendEmailButton.getScreenType())) {
            final android.app.Activity activity = currentActivity;
            final Config config = cellData;
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    BI_SendEmailButton.onEmailButtonClick(config, activity);
                }
            });
        }
        // we have the possibility that this is a OpenURLInExtAppButon.
        else if (cellData.getPluginType().equals(BI_OpenURLInExtAppButton.getScreenType())) {
            final android.app.Activity activity = currentActivity;
            final Config config = cellData;
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The URL is read from the key whose name equals this button's screen type.
                    BI_OpenURLInExtAppButton.onURLClick(config.stringForKey(BI_OpenURLInExtAppButton.getScreenType()), activity);
                }
            });
        } /* if this button is a tabbar, then we need to set appropriate ending values for the
          pluging */
        else if (cellData.getPluginType().equals(BI_TabBarMenu.getScreenType())) {
            final FragmentActivity activity = currentActivity;
            final Config config = cellData;
            final View layout = container;
            final int idStart = startingId;
            final String st = screenType;
            // Tab bar entries clear the back stack when opened, and the default branch below keeps
            // it. The tag is the page type followed by startingId plus the counter, e.g. "abc"
            // with startingId 500 and curTag 2 gives "abc502".
            currentTag++;
            final int curTag = currentTag;
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // A plugin type of "blnk", after trimming, makes the button do nothing.
                    if (!config.getPluginType().trim().equals("blnk")) {
                        launchIntent(activity, config, layout.getId(), true, st + (idStart + curTag), true);
                    }
                }
            });
        } else if (cellData.getPluginType().equals(BI_WebPage.getScreenType()) &&
                (cellData.stringForKey("w").startsWith("http://www.youtube.com/embed/")
                || cellData.stringForKey("w").startsWith("https://www.youtube.com/embed/"))) {
            // Keeps only the text after the last slash, e.g. ".../embed/abc123" becomes
            // "vnd.youtube:abc123", which is handed to an external app.
            String url = "vnd.youtube:"+cellData.stringForKey("w").substring(cellData.stringForKey("w").lastIndexOf("/")+1);
            final FragmentActivity activity = currentActivity;
            view.setOnClickListener((new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(activity, "Opening video...", Toast.LENGTH_SHORT).show();
                    BI_WebPage.throwURLToExternalApp(
                            url, activity);
                }
            }));
        } else {
            /**
             * Onto the next level button if this isn't one of the specials buttons.
             */
            final FragmentActivity activity = currentActivity;
            final Config config = cellData;
            final View layout = container;
            final int idStart = startingId;
            final String st = screenType; //page's own type
            currentTag++;
            final int curTag = currentTag;
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!config.getPluginType().trim().equals("blnk")) {
                        launchIntent(activity, config, layout.getId(), false, st + (idStart + curTag), true);
                    }
                }
            });
        }
    }

    /**
     * Launches intent, this should not be run more than once every 250 milliseconds.
     * clickLimiter is used as a lock.
     *
     * @param activity
     * @param onion
     * @param id
     */
    protected void launchIntent(FragmentActivity activity, Config onion, int id, boolean clearBackStack, String fragmentTag, boolean usePasswordProtection) {
        // Clicks within 250 ms of a launch are dropped, not queued. The flag is set after the
        // transaction starts, and a background thread clears it. The finally block clears it even
        // if the sleep is interrupted. Both launchIntent overloads share this flag.
        if (!clickLimiter) {
            PluginMgr.getInstance().startStandardIconTransaction(activity, onion, id, clearBackStack, fragmentTag, usePasswordProtection);
            clickLimiter = true;


            Thread clickDelay = new Thread() {
                @Override
                public void run()
                {
                    try {

                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        clickLimiter = false;
                    }
                }
            };

            clickDelay.start();
        }
    }

    /**
     * Launches intent, this should not be run more than once every 250 milliseconds.
     * clickLimiter is used as a lock.
     *
     * @param activity
     * @param plugin
     * @param id
     */
    protected void launchIntent(FragmentActivity activity, Plugin plugin, int id, boolean clearBackStack, String fragmentTag) {
        // Same 250 ms guard as the Config overload, sharing the same flag.
        if (!clickLimiter) {
            PluginMgr.getInstance().startStandardIconTransaction(activity, plugin, id, clearBackStack, fragmentTag);
            clickLimiter = true;


            Thread clickDelay = new Thread() {
                @Override
                public void run()
                {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        clickLimiter = false;
                    }
                }
            };

            clickDelay.start();
        }
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public Plugin getParentPlugin() {
        return parentPlugin;
    }

    public void setParentPlugin(Plugin parentPlugin) {
        this.parentPlugin = parentPlugin;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.Legal, Menu.NONE, "Legal");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        //Legal menu item
        if (R.id.Legal == item.getItemId()) {
            DialogFragment dialog = new AUL_LegalFragment();
            dialog.show(getActivity().getSupportFragmentManager(), "Legal");
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Adds the configured header plugin to the top of the container
     *
     * @param activity
     * @param container
     * @return id of the header layout, or -1 if there is no header
     */
    protected int addHeader(FragmentActivity activity, RelativeLayout container) {
        // Returns -1 when there is no header config. Otherwise it returns the id of the new
        // layout, taken from PluginMgr, so callers can place content below it. The header plugin
        // gets the outer container as its container.
        int layoutId = -1;
        Config scHdr = getConfig().configForKey(Plugin.SCREEN_HEADER_CONFIG);
        if (scHdr != null) {
            Plugin headerPlugin = PluginMgr.getInstance().getPlugin(scHdr, activity.getApplicationContext(), true);
            headerPlugin.setContainer(container);
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setId(PluginMgr.getInstance().getLayoutId());
            // 8% of the height from ConfigMgr, truncated, e.g. 1920 * 0.08 = 153.6 gives 153
            // pixels.
            int height = (int) (ConfigMgr.getInstance().getHeight(activity) * Plugin.HEADER_HEIGHT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layout.setLayoutParams(layoutParams);
            layout.addView(headerPlugin.createView(activity));
            container.addView(layout);
            layoutId = layout.getId();
        }
        return layoutId;
    }

    /**
     * Adds the configured footer plugin to the bottom of the container
     *
     * @param activity
     * @param container
     * @return id of the footer layout, or -1 if there is no footer
     */
    protected int addFooter(FragmentActivity activity, RelativeLayout container) {
        // Mirror of addHeader, anchored to the bottom, and returns -1 when there is no footer
        // config.
        int layoutId = -1;
        Config scFtr = getConfig().configForKey(Plugin.SCREEN_FOOTER_CONFIG);

        if (scFtr != null) {
            Plugin footerPlugin = PluginMgr.getInstance().getPlugin(scFtr, activity.getApplicationContext(), true);
            footerPlugin.setContainer(container);
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setId(PluginMgr.getInstance().getLayoutId());
            int height = (int) (ConfigMgr.getInstance().getHeight(activity) * Plugin.FOOTER_HEIGHT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layout.setLayoutParams(layoutParams);
            layout.addView(footerPlugin.createView(activity));
            container.addView(layout);
            layoutId = layout.getId();
        }
        return layoutId;
    }

    /**
     * @param activity
     * @return View
     */
    public abstract View createView(FragmentActivity activity);
}
