/*
 * Builds a menu screen that shows the sub-configs of its "sm" array as a grid of tappable icons,
 * with optional titles under them. createView reads the row and column counts, padding, icon size
 * and title flag from the plugin config, and picks the portrait or landscape dimensions. It then
 * fills gridData, with the leading blank cells first and the menu items after them, and builds a
 * RelativeLayout of rows with one cell per grid position. startingId is shared by createView,
 * setupLayout, onSaveInstanceState and onReselected: it becomes the outer layout's id and is then
 * incremented, so the rows take the ids that follow it. onCreateView runs createView before
 * setupFrameUi.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.controls.AUL_Background;
import com.pribevel.buildit.controls.icoSzImageButton.AUL_IcoSzFrame;
import com.pribevel.buildit.controls.icoSzImageButton.AUL_IcoSzM;
import com.pribevel.buildit.controls.icoSzImageButton.AUL_IcoSzNL;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;

public class BI_IconGridSubMenu extends Plugin {
    /**
     * Returned by getScreenType and passed to every click listener; onReselected also joins it
     * with startingId to form the transaction tag.
     */
    private static final String SCREEN_TYPE = "igsm";

    /**
     * Config keys read in createView: row and column counts per orientation, the number of leading
     * blank cells per orientation, edge padding in pixels (it goes straight to setPadding) and the
     * largest icon height.
     */
    private static final String GRID_VIEW_NUM_ROWS = "gvNR";
    private static final String GRID_VIEW_NUM_COLS = "gvNC";
    private static final String GRID_VIEW_NUM_LANDSCAPE_ROWS = "gvNLR";
    private static final String GRID_VIEW_NUM_LANDSCAPE_COLS = "gvNLC";
    private static final String GRID_VIEW_LANDSCAPE_BLANKS = "gvLBlnkIcos";
    private static final String GRID_VIEW_PORTRAIT_BLANKS = "gvPBlnkIcos";
    private static final String ICON_EDGE_PADDING_RIGHT = "icoEdgPadR";
    private static final String ICON_EDGE_PADDING_LEFT = "icoEdgPadL";
    private static final String ICON_EDGE_PADDING_TOP = "icoEdgPadT";
    private static final String ICON_EDGE_PADDING_BOTTOM = "icoEdgPadB";
    private static final String ICON_MAX_HEIGHT = "icoMaxH";

    /**
     * A value of 0 shows titles under the icons; any other value hides them.
     */
    private static final String KEY_HIDE_TITLE = "gvHIT";

    /**
     * Bundle key under which onSaveInstanceState stores the outer layout id for onCreateView to
     * restore.
     */
    private static final String STARTING_ID = "igsm-startingId";

    // Class vars
    private Config onion;

    /**
     * Index of the next "sm" entry to place while fillGridDataArray fills the grid.
     */
    private int arrayIndex;
    /**
     * Sized numberOfRowsOriented by numberOfColumnsOriented; a null cell is drawn as an invisible
     * filler.
     */
    private Config[][] gridData;
    private float iconEdgePaddingRight;
    private float iconEdgePaddingLeft;
    private float iconEdgePaddingTop;
    private float iconEdgePaddingBottom;

    /**
     * Dimensions chosen by configureOrientationReliantVariables; they size both gridData and the
     * row and cell loops in setupLayout.
     */
    private int numberOfRowsOriented;
    private int numberOfColumnsOriented;

    private int numberOfPortraitRows;
    private int numberOfPortraitColumns;
    private int numberOfLandscapeRows;
    private int numberOfLandscapeColumns;
    private int numberOfLandscapeBlanks;
    private int numberOfPortraitBlanks;
    /**
     * Number of cells at the start of the grid, counted row by row, that stay empty before the
     * first menu item.
     */
    private int numberOfBlankPadCells;
    private int iconMaxHeight;

    /**
     * Selects the button type in setupLayout: "icoSzN", "icoSzL" and "icoSzM" have their own
     * branches, and any other value gets a plain ImageButton.
     */
    private String iconSize;

    /**
     * -2 means no id assigned yet; createView asks PluginMgr for one only in that case, so an id
     * set by onCreateView or restored from state is kept.
     */
    private int startingId = -2;
    private RelativeLayout fragmentLayout;

    private boolean showTitle = false;

    private FragmentActivity currentActivity;

    private Bitmap backgroundImage;

    public static String getScreenType(){
        return SCREEN_TYPE;
    }

    public static void getContentFiles(Config onion, ConfigMgr configmgr) {
    }

    @Override
    public View createView(final FragmentActivity activity) {
        currentActivity = activity;
        // Covers a direct call to createView; onCreateView has already assigned startingId before
        // it gets here.
        if (startingId == -2) {
            PluginMgr pluginMgr = PluginMgr.getInstance();
            startingId = pluginMgr.getLayoutId();
        }

        onion = super.getConfig();
        numberOfPortraitRows = onion.intForKey(GRID_VIEW_NUM_ROWS);
        numberOfPortraitColumns = onion.intForKey(GRID_VIEW_NUM_COLS);
        numberOfLandscapeRows = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_ROWS);
        numberOfLandscapeColumns = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_COLS);

        // Stored as floats, then cast back to int when passed to setPadding.
        iconEdgePaddingLeft = onion.intForKey(ICON_EDGE_PADDING_LEFT);
        iconEdgePaddingRight = onion.intForKey(ICON_EDGE_PADDING_RIGHT);
        iconEdgePaddingTop = onion.intForKey(ICON_EDGE_PADDING_TOP);
        iconEdgePaddingBottom = onion.intForKey(ICON_EDGE_PADDING_BOTTOM);
        iconMaxHeight = onion.intForKey(ICON_MAX_HEIGHT);

        iconSize = onion.stringForKey("icoSz");

        numberOfLandscapeBlanks = onion.intForKey(GRID_VIEW_LANDSCAPE_BLANKS);
        numberOfPortraitBlanks = onion.intForKey(GRID_VIEW_PORTRAIT_BLANKS);
        int hideTitle = onion.intForKey(KEY_HIDE_TITLE);
        if (hideTitle == 0) {
            showTitle = true;
        } else {
            showTitle = false;
        }


        // Reset before the orientation choice, so a config with no valid orientation leaves no
        // blank cells from an earlier call.
        numberOfBlankPadCells = 0;

        int orientation = activity.getResources().getConfiguration().orientation;
        // Must run before gridData is allocated, because it sets the oriented row and column
        // counts used as the array size.
        configureOrientationReliantVariables(orientation);

        // now populate our grid with configs
        gridData = new Config[numberOfRowsOriented][numberOfColumnsOriented];
        // Expects gridData to be already sized with the oriented counts, since it writes every
        // cell.
        fillGridDataArray();

        fragmentLayout = new RelativeLayout(activity);
        // The outer layout takes the current startingId; setupLayout then increments the field, so
        // the rows use the ids that follow this one.
        fragmentLayout.setId(startingId);
        fragmentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // setup body layout for rows, buttons
        View bodyLayout = setupLayout(activity);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        bodyLayout.setLayoutParams(bodyLayoutParams);
        // The body is added first, so the footer and header added after it are drawn above it in
        // the RelativeLayout.
        fragmentLayout.addView(bodyLayout);
        addFooter(activity, fragmentLayout);
        addHeader(activity, fragmentLayout);

        return fragmentLayout;
    }

    /**
     * On first creation a fresh layout id comes from PluginMgr. On recreation, the id saved by
     * onSaveInstanceState is reused, so screens opened from here find the same container id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PluginMgr pluginMgr = PluginMgr.getInstance();
        currentActivity = this.getActivity();

        if (savedInstanceState == null) {
            startingId = pluginMgr.getLayoutId();
        } else {
            startingId = savedInstanceState.getInt(STARTING_ID);
        }

        View v = createView(currentActivity);
        super.setupFrameUi();
        return v;
    }

    /**
     * A configuration is valid only when both its row and column counts are nonzero, and a single
     * valid one is used whatever the device orientation. For example, portrait 3x2 with landscape
     * 0x4 shows 3x2 even in landscape. The chosen orientation is also recorded in ConfigMgr. If
     * both are valid but the orientation is neither portrait nor landscape, nothing is set.
     */
    private void configureOrientationReliantVariables(int orientation) {
        // Determine whether we have portrait and / or landscape configs
        boolean portraitConfigurationValid = true;
        boolean landscapeConfigurationValid = true;
        if (numberOfPortraitColumns == 0 || numberOfPortraitRows == 0) {
            portraitConfigurationValid = false;
        }
        if (numberOfLandscapeColumns == 0 || numberOfLandscapeRows == 0) {
            landscapeConfigurationValid = false;
        }

        // No valid configurations, do not display
        if (!portraitConfigurationValid && !landscapeConfigurationValid) {
            // The oriented counts keep their earlier values; on a first call they are 0, so the
            // grid and the layout end up with no rows.
            return;
        }
        // Only portrait config present, use that
        else if (portraitConfigurationValid && !landscapeConfigurationValid) {
            numberOfRowsOriented = numberOfPortraitRows;
            numberOfColumnsOriented = numberOfPortraitColumns;
            numberOfBlankPadCells = numberOfPortraitBlanks;
            ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        // Only landscape config present, use that
        else if (landscapeConfigurationValid && !portraitConfigurationValid) {
            numberOfRowsOriented = numberOfLandscapeRows;
            numberOfColumnsOriented = numberOfLandscapeColumns;
            numberOfBlankPadCells = numberOfLandscapeBlanks;
            ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        // Both configurations present, use determined orientation
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfRowsOriented = numberOfPortraitRows;
                numberOfColumnsOriented = numberOfPortraitColumns;
                numberOfBlankPadCells = numberOfPortraitBlanks;
                ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfRowsOriented = numberOfLandscapeRows;
                numberOfColumnsOriented = numberOfLandscapeColumns;
                numberOfBlankPadCells = numberOfLandscapeBlanks;
                ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Fills the grid row by row: first the blank pad cells as nulls, then consecutive "sm"
     * entries. For example, a 2x3 grid with 2 blanks becomes row 0 = null, null, sm[0] and row 1 =
     * sm[1], sm[2], sm[3]. If the config has no "sm" array, the freshly allocated grid stays all
     * null, so every cell becomes a filler.
     */
    private void fillGridDataArray() {
        ConfigArray dataArray = onion.arrayForKey("sm");
        if (dataArray != null) {
            arrayIndex = 0;
            int padding = numberOfBlankPadCells;
            arrayIndex = 0;
            for (int i = 0; i < numberOfRowsOriented; i++) {
                for (int j = 0; j < numberOfColumnsOriented; j++) {
                    gridData[i][j] = null;
                }
            }
            for (int k = 0; k < numberOfRowsOriented; k++) {
                for (int l = 0; l < numberOfColumnsOriented; l++) {
                    // Counts the blanks down, so only the first numberOfBlankPadCells cells in
                    // row-major order are skipped.
                    if (padding > 0) {
                        padding--;
                        gridData[k][l] = null;
                    } else
                        gridData[k][l] = dataArray.getConfigAtIndex(arrayIndex++);
                }
            }
        }
    }

    /**
     * Builds the body: an optional background, then a vertical LinearLayout of weighted rows, each
     * holding one weighted cell per column, so the cells share the space equally.
     */
    private RelativeLayout setupLayout(FragmentActivity activity) {
        // Consume clicks on the body so they do not fall through to views underneath
        RelativeLayout bodyLayout = new RelativeLayout(activity);
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume click
            }
        });

        //set the background image if present
        if (parentPlugin == null || !getConfig().stringForKey("bgFile").equals(parentPlugin.getConfig().stringForKey("bgFile"))) {
            // Loaded only when there is no parent plugin or the "bgFile" differs from the
            // parent's, so a submenu with the same background file as its parent adds no
            // background of its own.
            AUL_Background background = new AUL_Background(activity);

        backgroundImage = background.setImageBitmap(activity.getFilesDir() + "/" + getConfig().stringForKey("bgFile"),activity);
            if (backgroundImage == null) {
                // No background image available
                if (getContainer() == null){
                    // If we do not run inside a container we set the background color
                    int bgColor = ConfigMgr.getInstance().getColourBackground();
                    if (bgColor == 0) {
                        bgColor = Color.BLACK;
                    }
                    bodyLayout.setBackgroundColor(bgColor);
                }
            } else {
                bodyLayout.addView(background);
            }
        }

        // carry on with rest of the layout
        startingId++;
        // startingId now points one past the outer layout id; the rows take startingId to
        // startingId + rows - 1, and the same value goes to every click listener.
        clickLimiter = false;

        LinearLayout layout = new LinearLayout(activity);

        if (getConfig().configForKey("scFtr") != null) {
            // With a footer config present, bottom padding grows by a third of 10% of the screen
            // height; for a height of 1920 that is 192 / 3 = 64 px. createView rereads the padding
            // from config each time, so this never adds up across calls.
            iconEdgePaddingBottom += (int) (ConfigMgr.getInstance().getHeight(activity) * 0.1) / 3;
        }

        // The same four values also pad each row, so the outer edge is padded twice and adjacent
        // rows are separated by bottom plus top padding.
        layout.setPadding((int) iconEdgePaddingLeft, (int) iconEdgePaddingTop, (int) iconEdgePaddingRight, (int) iconEdgePaddingBottom);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layout.setLayoutParams(layoutLayoutParams);


        // Add each row to the main layout
        for (int i = 0; i < numberOfRowsOriented; i++) {
            LinearLayout row = new LinearLayout(activity);
            row.setId(startingId + i);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            row.setLayoutParams(linearLayoutParams);
            layout.addView(row);
        }

        // Add images to our rows
        for (int i = 0; i < numberOfRowsOriented; i++) {
            LinearLayout row = (LinearLayout) layout.findViewById(startingId + i);

            // Layout params for adding rows
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            row.setLayoutParams(linearLayoutParams);
            row.setPadding((int) iconEdgePaddingLeft, (int) iconEdgePaddingTop, (int) iconEdgePaddingRight,
                    (int) iconEdgePaddingBottom);

            // iterate through the items and re-suit them to our images / icons
            for (int j = 0; j < numberOfColumnsOriented; j++) {
                // The grid uses the same dimensions as these loops, so every index is within
                // bounds.
                Config item = gridData[i][j];

                // If there is a valid item to use
                if ((item != null) && (!item.getPluginType().equals("blnk"))) {
                    LinearLayout subLayout = new LinearLayout(activity);
                    subLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                            1);
                    subLayoutParams.gravity = Gravity.CENTER;
                    subLayout.setLayoutParams(subLayoutParams);
                    // Load local icon if set to be custom, otherwise load launch screen icon
                    String icon = item.stringForKey("cusico");
                    if ("".equals(icon)) {
                        icon = item.stringForKey("SBImg");
                    }
                    String iconPath = activity.getFilesDir() + "/" + icon;
                    //create onTouchListener for menu buttons
                    View nextContainer = null;
                    // Screens opened from this icon are placed in the enclosing container if there
                    // is one, otherwise in this fragment's own layout.
                    if (getContainer() != null) {
                        nextContainer = getContainer();
                    } else {
                        nextContainer = fragmentLayout;
                    }

                    // Add buttons according to the selected icon size

                    switch (iconSize) {
                        case "icoSzN":
                            // Get maximum size really
                            double coeffN = 0.4;//magic number for width and height
                            // Icon size is 0.4 of the cell height or cell width, whichever is
                            // larger. For example, with height 1920 and 4 rows, and width 1080 and
                            // 3 columns: rhN = 480 * 0.4 = 192 and rwN = 360 * 0.4 = 144, so
                            // maxSizeN = 192.
                            int rhN = (int) ((ConfigMgr.getInstance().getHeight(activity) / numberOfRowsOriented) * coeffN);
                            int rwN = (int) ((ConfigMgr.getInstance().getWidth(activity) / numberOfColumnsOriented) * coeffN);
                            int maxSizeN = rhN;
                            if (rwN > rhN) {
                                maxSizeN = rwN;
                            }
                            AUL_Log.d("IGSM icoSzN", "coeff: " + coeffN);
                            AUL_Log.d("IGSM icoSzN", "row width: " + rwN);
                            AUL_Log.d("IGSM icoSzN", "row height: " + rhN);
                            AUL_IcoSzNL buttonN = new AUL_IcoSzNL(activity, maxSizeN);
                            buttonN.loadIconBitmap(iconPath);

                            // Prepare the implementation view
                            RelativeLayout relButtonN = new RelativeLayout(activity);
                            LinearLayout.LayoutParams parameterRelN = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            relButtonN.setLayoutParams(parameterRelN);
                            relButtonN.addView(buttonN);
                            subLayout.addView(relButtonN);
                            setMenuButtonsOnClickListener(item, activity, buttonN, nextContainer, startingId, SCREEN_TYPE);
                            break;

                        case "icoSzL":
                            // Get maximum size really
                            double coeffL = 0.6;//magic number for width and height
                            // Same as the "icoSzN" branch with a 0.6 factor; the same screen gives
                            // 288 and 216, so maxSize = 288.
                            int rhL = (int) ((ConfigMgr.getInstance().getHeight(activity) / numberOfRowsOriented) * coeffL);
                            int rwL = (int) ((ConfigMgr.getInstance().getWidth(activity) / numberOfColumnsOriented) * coeffL);
                            int maxSize = rhL;
                            if (rwL > rhL) {
                                maxSize = rwL;
                            }
                            AUL_Log.d("IGSM icoSzN", "coeff: " + coeffL);
                            AUL_Log.d("IGSM icoSzN", "row width: " + rwL);
                            AUL_Log.d("IGSM icoSzN", "row height: " + rhL);
                            // Prepare the button
                            AUL_IcoSzNL buttonL = new AUL_IcoSzNL(activity, maxSize);
                            buttonL.loadIconBitmap(iconPath);

                            // Prepare the implementation view
                            RelativeLayout relButtonL = new RelativeLayout(activity);
                            LinearLayout.LayoutParams parameterRelL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            relButtonL.setLayoutParams(parameterRelL);
                            relButtonL.addView(buttonL);
                            subLayout.addView(relButtonL);
                            setMenuButtonsOnClickListener(item, activity, buttonL, nextContainer, startingId, SCREEN_TYPE);
                            break;

                        case "icoSzM":
                            // Prepare stub for IcoSzM view

                            AUL_IcoSzM buttonM = new AUL_IcoSzM(activity);
                            buttonM.loadIconBitmap(iconPath);

                            // Prepare the implementation view
                            subLayout.addView(buttonM);
                            setMenuButtonsOnClickListener(item, activity, buttonM, nextContainer, startingId, SCREEN_TYPE);
                            break;

                        default:
                            // Prepare the bitmap image for displaying
                            Bitmap bm = AUL_BitmapTools.getScaledBitmap(iconPath, -2, false);

                            // Prepare and add the standard icon
                            ImageButton iconButton = new ImageButton(activity);
                            iconButton.setImageBitmap(bm);
                            subLayout.addView(iconButton);
                            setMenuButtonsOnClickListener(item, activity, iconButton, nextContainer, startingId, SCREEN_TYPE);
                            break;
                    }

                    // Prepare the title if required
                    if (showTitle == true) {
                        TextView txtTitle = new TextView(activity);
                        txtTitle.setText(item.stringForKey("t") + "");
                        txtTitle.setGravity(Gravity.CENTER);
                        txtTitle.setPadding(0, 0, 0, 10);
                        txtTitle.setShadowLayer(8, -3, 3, Color.BLACK);
                        txtTitle.setLines(1);
                        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
                        subLayout.addView(txtTitle);
                    }
                    // The listener is set on the whole cell as well as on the button, so a tap on
                    // the title or the cell's spare area also opens the item.
                    setMenuButtonsOnClickListener(item, activity, subLayout, nextContainer, startingId, SCREEN_TYPE);
                    row.addView(subLayout);
                }
                // Filler square if null
                else {

                    // An invisible view with the same weight as a real cell keeps the columns
                    // aligned when a cell is empty.
                    TextView filler = new TextView(activity);
                    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    filler.setGravity(Gravity.CENTER);
                    filler.setLayoutParams(textViewLayoutParams);
                    filler.setText("Empty Space");
                    filler.setVisibility(View.INVISIBLE);
                    row.addView(filler);
                }
                arrayIndex++;
            }
        }
        bodyLayout.addView(layout);
        return bodyLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreateView reuses the same id after recreation. setupLayout has moved
        // startingId one past the layout's id, which screens opened from here use as container.
        outState.putInt(STARTING_ID, startingId - 1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReselected() {
        // Works only once createView has built the layout. The tag is the screen type followed by
        // startingId, which at this point is one past the layout id.
        if (fragmentLayout != null) {
            PluginMgr.getInstance().startStandardIconTransaction(currentActivity, getConfig(), fragmentLayout.getId(), true, getScreenType() + this.startingId, true);
        }
    }

}
