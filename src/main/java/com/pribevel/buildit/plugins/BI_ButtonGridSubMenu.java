/*
 * Builds a submenu screen that lays the "sm" entries of its config out as a grid of buttons.
 * createView reads portrait and landscape row, column and blank-cell counts plus padding from the
 * config, and configureOrientationReliantVariables picks one orientation's sizes.
 * fillGridDataArray then places the entries into gridData after the leading blanks, and
 * setupLayout turns gridData into rows of buttons that share one layered background drawable.
 * Because buttons have no height until laid out, updateButtons polls on buttonTimer until some
 * button has been measured, then insets the shading layer from that height and applies the
 * background on the UI thread. startingId supplies the root layout's id and the row ids, and it is
 * saved and restored across instance state.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.controls.AUL_Background;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BI_ButtonGridSubMenu extends Plugin {

	/**
	 * Returned as this screen's type, passed to the click listeners, and prefixed to the
	 * transaction tag in onReselected.
	 */
	private static final String SCREEN_TYPE = "bgsm";
	/**
	 * Config keys for how many leading grid cells stay empty in each orientation before the first
	 * entry is placed.
	 */
	private final static String GRID_VIEW_PORTRAIT_BLANKS  = "gvPBlnkIcos";
	private final static String GRID_VIEW_LANDSCAPE_BLANKS = "gvLBlnkIcos";

	private final static String GRID_VIEW_NUM_ROWS = "gvNR";
	private final static String GRID_VIEW_NUM_COLS = "gvNC";
	private final static String GRID_VIEW_NUM_LANDSCAPE_ROWS = "gvNLR";
	private final static String GRID_VIEW_NUM_LANDSCAPE_COLS = "gvNLC";
	private final static String ICON_EDGE_PADDING_LEFT = "icoEdgPadL";
	private final static String ICON_EDGE_PADDING_RIGHT = "icoEdgPadR";
	private final static String ICON_EDGE_PADDING_TOP = "icoEdgPadT";
	private final static String ICON_EDGE_PADDING_BOTTOM = "icoEdgPadB";
	private final static String ICON_MAX_HEIGHT = "icoMaxH";
	/**
	 * Bundle key under which onSaveInstanceState stores the layout id.
	 */
	private final static String STARTING_ID = "bgsm-startingId";

	private final static String KEY_ICON_STROKE_TYPE = "icoStrokTyp";
	private final static String KEY_ICON_SHADING_TYPE = "icoShadTyp";
	private final static String KEY_ICON_GRADIENT_TYPE = "icoGradTyp";

	/**
	 * setupLayout builds a base layer only for SMOOTH_EXTREME and GLOSSY_STANDARD; any other value
	 * shows a toast naming the type and adds no base layer.
	 */
	private final static int GRADIENT_LINEAR_SMOOTH_STANDARD = 0;
	private final static int GRADIENT_LINEAR_SMOOTH_EXTREME = 1;
	private final static int GRADIENT_LINEAR_SMOOTH_BRIGHT_TO_NORMAL = 2;
	private final static int GRADIENT_LINEAR_GLOSSY_STANDARD = 3;
	private final static int GRADIENT_SOLID = 4;

	/**
	 * Only STROKE_NONE passes setupLayout quietly; every other value shows a toast and adds no
	 * layer.
	 */
	private final static int STROKE_NONE = 0;
	private final static int STROKE_SOLID = 1;
	private final static int STROKE_INNER_BEVEL_DOWN = 2;
	private final static int STROKE_GRADIENT_FRAME = 3;
	private final static int STROKE_BEVEL_UP = 4;

	/**
	 * SHADING_NONE adds nothing and GLOSSY_CURVED_LARGE_ARC adds a translucent white layer on top;
	 * other values show a toast.
	 */
	private final static int SHADING_NONE = 0;
	private final static int SHADING_ROUNDED = 1;
	private final static int SHADING_ANGLE_LEFT = 2;
	private final static int SHADING_ANGLE_RIGHT = 3;
	private final static int SHADING_GLOSSY_CURVED_LARGE_ARC = 4;

	/**
	 * -2 marks "not yet assigned": createView asks PluginMgr for a layout id only while it still
	 * holds this value, so an id set or restored by onCreateView is kept.
	 */
	private int startingId = -2;
	private Config onion;
	/**
	 * Number of leading cells, in row-major order, that fillGridDataArray leaves null; copied from
	 * the chosen orientation's blank count.
	 */
	private int numberOfBlankPadCells;
	/**
	 * Sized rows by columns of the chosen orientation; a null cell becomes an invisible spacer in
	 * setupLayout.
	 */
	private Config[][] gridData;
	/**
	 * Set only by configureOrientationReliantVariables; if no orientation is valid they keep their
	 * earlier values (0 on first creation), which gives an empty grid.
	 */
	private int numberOfRowsOriented;
	private int numberOfColumnsOriented;
	private int numberOfLandscapeBlanks;
	private int numberOfPortraitBlanks;
	private int numberOfLandscapeRows;
	private int numberOfLandscapeColumns;
	private int numberOfPortraitRows;
	private int numberOfPortraitColumns;
	private float iconEdgePaddingLeft;
	private float iconEdgePaddingRight;
	private float iconEdgePaddingTop;
	private float iconEdgePaddingBottom;
	/**
	 * Every real button created by setupLayout; updateButtons reads their heights and gives them
	 * the shared background.
	 */
	private ArrayList<Button> buttons;
	/**
	 * Polls updateButtons until the buttons are measured; cancelled then, or when the view goes.
	 */
	private Timer buttonTimer;
	/**
	 * Largest button height updateButtons has seen; 0 means nothing has been measured yet and
	 * another poll is due.
	 */
	private int maxHeight = 0;
	private int iconMaxHeight;
	private String iconSize;
	/**
	 * One LayerDrawable shared by all buttons; its layers are the tile image, the base gradient
	 * and the shading, in that order, as far as each exists.
	 */
	private LayerDrawable buttonBackground;
	/**
	 * Index of the shading layer inside buttonBackground, or -1 when there is none; updateButtons
	 * insets that layer only when it is 0 or more.
	 */
	private int shadingDrawablePosition = -1;
	/**
	 * Read cursor into the "sm" array while fillGridDataArray fills the cells.
	 */
	private int arrayIndex;
	private Bitmap backgroundImage;
	/**
	 * Root view returned by setupLayout; its id is the container id passed to PluginMgr in
	 * onReselected.
	 */
	private RelativeLayout fragmentLayout;
	private ImageView backButton;
	private View view;
	private FragmentActivity currentActivity;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	public static void getContentFiles(Config config, ConfigMgr configMgr) {}

	@Override
	public View createView(FragmentActivity activity) {
		// When onCreateView has already set startingId, this fetch is skipped.
		if (startingId == -2) {
			PluginMgr pluginMgr = PluginMgr.getInstance();
			startingId = pluginMgr.getLayoutId();
		}
		onion = super.getConfig();

		numberOfPortraitRows    = onion.intForKey(GRID_VIEW_NUM_ROWS);
		numberOfPortraitColumns = onion.intForKey(GRID_VIEW_NUM_COLS);

		numberOfLandscapeRows    = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_ROWS);
		numberOfLandscapeColumns = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_COLS);

		// Paddings are read as ints and stored as floats; setupLayout casts them back to int
		// pixels.
		iconEdgePaddingLeft = onion.intForKey(ICON_EDGE_PADDING_LEFT);
		iconEdgePaddingRight = onion.intForKey(ICON_EDGE_PADDING_RIGHT);
		iconEdgePaddingTop = onion.intForKey(ICON_EDGE_PADDING_TOP);
		iconEdgePaddingBottom = onion.intForKey(ICON_EDGE_PADDING_BOTTOM);
		iconMaxHeight = onion.intForKey(ICON_MAX_HEIGHT);
		iconSize = onion.stringForKey("icoSz");

		numberOfLandscapeBlanks = onion.intForKey(GRID_VIEW_LANDSCAPE_BLANKS);
		numberOfPortraitBlanks = onion.intForKey(GRID_VIEW_PORTRAIT_BLANKS);

		// Reset so that when neither orientation is valid no leading cells are left blank.
		numberOfBlankPadCells = 0;

		// Must run before gridData is allocated because it sets the row and column counts, e.g.
		// portrait 3x2 and landscape 2x4 on a landscape device gives a 2-row, 4-column array.
		configureOrientationReliantVariables(activity.getResources().getConfiguration().orientation);

		// Setup the array for storing the row and column data
		gridData = new Config[numberOfRowsOriented][numberOfColumnsOriented];
		
		// Needs the freshly sized gridData and numberOfBlankPadCells from the step above.
		fillGridDataArray();

		// setupLayout reads gridData, so it has to follow the fill.
		RelativeLayout layout = setupLayout(activity);

		return layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PluginMgr pluginMgr = PluginMgr.getInstance();

		currentActivity = getActivity();

		// A new fragment takes a fresh id from PluginMgr; a restored one reuses the saved id so
		// its layout id stays the same.
		if (savedInstanceState == null) {
			startingId = pluginMgr.getLayoutId();
		} else {
			startingId = savedInstanceState.getInt(STARTING_ID);
		}

		view = createView(currentActivity);
		// Called after the view exists, since it sets up the frame around it.
		super.setupFrameUi();

		return view;
	}

	/**
	 * First called directly from setupLayout and afterwards from buttonTimer's background thread,
	 * which is why the background change is posted to the UI thread.
	 */
	public void updateButtons(final FragmentActivity activityContext) {
		try {
			// With no buttons nothing is scheduled, so polling stops at once.
			if (buttons != null && !buttons.isEmpty()) {

				for (Button button : buttons) {
					int height = button.getHeight();

					if (height > maxHeight) {
						maxHeight = height;
					}
				}

				// Height is 0 until the buttons have been laid out. This keeps rescheduling every
				// 100 ms on the view's timer until some button reports a height or the view is
				// destroyed.
				if (maxHeight == 0) {
					// Buttons are not measured yet, try again shortly
					buttonTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							updateButtons(activityContext);
						}
					}, 100);
				} else {
					// Ends the polling thread; a cancelled Timer cannot be reused, so setupLayout
					// makes a new one for each build.
					buttonTimer.cancel();

					int paddingHorizontal, paddingVertical;

					// Padding scales with button height, e.g. maxHeight 200 gives 10 on each side
					// on a tablet, and 20 horizontal and 8 vertical on a phone.
					if (BI_LoadServerContentFile.isTablet(activityContext)) {
						paddingHorizontal = (int) (maxHeight * 0.05);
						paddingVertical = paddingHorizontal;
					} else {
						paddingHorizontal = (int) (maxHeight * 0.10);
						paddingVertical = (int) (maxHeight * 0.04);
					}

					// Very short buttons would truncate to 0, e.g. maxHeight 5 on a phone gives
					// 0.5 and 0.2; both are raised to 1.
					if (paddingHorizontal == 0) {
						paddingHorizontal = 1;
					}
					if (paddingVertical == 0) {
						paddingVertical = 1;
					}

					// Insets the glossy layer by the padding on the left, top and right and by
					// half the height at the bottom, so it covers roughly the upper half;
					// maxHeight 200 on a phone gives insets 20, 8, 20, 100.
					if (shadingDrawablePosition >= 0) {
						buttonBackground.setLayerInset(shadingDrawablePosition, paddingHorizontal, paddingVertical, paddingHorizontal, maxHeight / 2);
					}

					// Views may only be changed on the UI thread, and this code may be running on
					// the Timer thread.
					activityContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Every button receives the same LayerDrawable instance.
							for (Button button : buttons) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									button.setBackground(buttonBackground);
								} else {
									button.setBackgroundDrawable(buttonBackground);
								}
							}
						}
					});
				}
			}
		} catch (Exception exc) {
			// Any failure is logged and no retry is scheduled; this includes Timer.schedule
			// throwing IllegalStateException after onDestroyView has cancelled the timer.
			AUL_Log.e(getClass().getName(), "Error updating buttons", exc);
		}
	}

	/**
	 * An orientation counts as valid only when both its rows and columns are non-zero. If only one
	 * is valid it is used whatever the device orientation; if both are valid the current
	 * orientation decides. The choice is reported to ConfigMgr, and when neither is valid nothing
	 * is set.
	 */
	private void configureOrientationReliantVariables(int orientation) {
		boolean portraitConfigurationValid  = true;
		boolean landscapeConfigurationValid = true;

		// If there IS NOT a portrait configuration
		if (numberOfPortraitColumns == 0 || numberOfPortraitRows == 0) {
			portraitConfigurationValid = false;
		}

		// If there IS NOT a landscape configuration
		if (numberOfLandscapeColumns == 0 || numberOfLandscapeRows == 0) {
			landscapeConfigurationValid = false;
		}

		// Some orientation is valid
		if (portraitConfigurationValid || landscapeConfigurationValid) {
			// Only portrait is valid
			if (portraitConfigurationValid && !landscapeConfigurationValid) {

				numberOfRowsOriented    = numberOfPortraitRows;
				numberOfColumnsOriented = numberOfPortraitColumns;
				numberOfBlankPadCells   = numberOfPortraitBlanks;
				ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);

				// Only landscape is valid
			} else if (landscapeConfigurationValid && !portraitConfigurationValid) {

				numberOfRowsOriented    = numberOfLandscapeRows;
				numberOfColumnsOriented = numberOfLandscapeColumns;
				numberOfBlankPadCells   = numberOfLandscapeBlanks;
				ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);

				// Both are valid, so follow the current orientation
			} else {
				// An orientation value that is neither portrait nor landscape matches no branch
				// here, so the sizes stay unchanged.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					numberOfRowsOriented    = numberOfPortraitRows;
					numberOfColumnsOriented = numberOfPortraitColumns;
					numberOfBlankPadCells   = numberOfPortraitBlanks;
					ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					numberOfRowsOriented    = numberOfLandscapeRows;
					numberOfColumnsOriented = numberOfLandscapeColumns;
					numberOfBlankPadCells   = numberOfLandscapeBlanks;
					ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
				}
			}
		}
	}

	/**
	 * Cells are filled in row-major order, first with blanks, then with consecutive "sm" entries;
	 * e.g. a 2x3 grid with 2 blanks leaves (0,0) and (0,1) empty, puts entry 0 at (0,2) and
	 * entries 1 to 3 in row 1. Entries beyond the grid are not placed. With no "sm" array every
	 * cell stays null.
	 */
	private void fillGridDataArray() {
		ConfigArray dataArray = onion.arrayForKey("sm");
		if (dataArray != null) {
		
			int blanksLeft = numberOfBlankPadCells;
			arrayIndex = 0;

			// Clear out the gridData array
			for (int row = 0; row < numberOfRowsOriented; row++) {
				for (int col = 0; col < numberOfColumnsOriented; col++) {
					gridData[row][col] = null;
				}
			}

			arrayIndex = 0;

			// Fill it in correctly, inserting blank spaces as needed
			for (int row = 0; row < numberOfRowsOriented; row++) {
				
				for (int col = 0; col < numberOfColumnsOriented; col++) {
					if (blanksLeft > 0) {
						blanksLeft--;
						gridData[row][col] = null;
					} else {
						gridData[row][col] = dataArray.getConfigAtIndex(arrayIndex++);
					}
				}
			}
		}
	}

	/**
	 * Builds the shared background layers, the root layout with an optional background image, then
	 * one weighted row per grid row with one weighted cell per column, and finally starts polling
	 * for button heights.
	 */
	private RelativeLayout setupLayout(FragmentActivity activityContext) {

		buttons = new ArrayList<>();

		int gradientType = getConfig().intForKey(KEY_ICON_GRADIENT_TYPE);
		int strokeType   = getConfig().intForKey(KEY_ICON_STROKE_TYPE);
		int shadingType  = getConfig().intForKey(KEY_ICON_SHADING_TYPE);

		float tileCornerRadius = 10f;

		float[] cornerRadii;
		float[] cornerRadiiPartial;

		// setCornerRadii takes x and y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners; the partial set halves the bottom corners, and tablets use half the
		// phone radii.
		if (BI_LoadServerContentFile.isTablet(activityContext)) {
			cornerRadii        = new float[]{ 10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f };
			cornerRadiiPartial = new float[]{ 10f, 10f, 10f, 10f, 5f, 5f, 5f, 5f };
			tileCornerRadius = 5f;
		} else {
			cornerRadii        = new float[]{ 20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f };
			cornerRadiiPartial = new float[]{ 20f, 20f, 20f, 20f, 10f, 10f, 10f, 10f };
		}

		GradientDrawable baseShapeDrawable = null;
		GradientDrawable shadingShapeDrawable = null;
		Config iconConfig = null;
		Drawable tileFinalDrawable = null;

		ArrayList<Drawable> drawables = new ArrayList<>();

		// The custom tile background is taken from the first submenu entry
		ConfigArray iconArray = getConfig().arrayForKey("sm");
		// The tile image always comes from entry 0. Without "sm" entries there is none.
		iconConfig = iconArray != null ? iconArray.getConfigAtIndex(0) : null;

		// The tile image is the file named by entry 0, read from the app's files directory and
		// rounded with tileCornerRadius.
		String customBackground = iconConfig != null ? iconConfig.stringForKey("icoCusBGTileImg") : "";
		if (!"".equals(customBackground)) {

			Bitmap bg = BitmapFactory.decodeFile(activityContext.getFilesDir() + "/" + customBackground);
			// If decoding fails no tile layer is added, so the gradient below takes its
			// colour-table branch.
			if (bg != null) {
				AUL_BitmapTools bmTools = new AUL_BitmapTools(bg);
				bmTools.addCorners(tileCornerRadius);
				Bitmap roundedBg = bmTools.getCurrentBitmap();
				tileFinalDrawable = AUL_BitmapTools.bitmapToDrawable(roundedBg);
				if (tileFinalDrawable != null) {
					drawables.add(tileFinalDrawable);
				}
			}
		}

		switch (gradientType) {
			case GRADIENT_LINEAR_SMOOTH_EXTREME: {

				// Without a tile image the base layer is colour-table colours fading to black;
				// with one it is a transparent overlay that darkens toward the bottom so the image
				// shows through.
				if (!drawables.contains(tileFinalDrawable)) {
					baseShapeDrawable = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[]{ConfigMgr.getInstance().getColourTableRow(), ConfigMgr.getInstance().getColourTableRow(), ConfigMgr.getInstance().getColourTableRow(), Color.BLACK});
				} else {
					baseShapeDrawable = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(10, 0, 0, 0), Color.argb(130, 0, 0, 0) });
				}
				baseShapeDrawable.setShape(GradientDrawable.RECTANGLE);
				baseShapeDrawable.setCornerRadii(cornerRadii);
				drawables.add(baseShapeDrawable);

				break;
			}
			case GRADIENT_LINEAR_GLOSSY_STANDARD: {

				// Two colour-table stops, drawn above any tile image.
				baseShapeDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{ConfigMgr.getInstance().getColourTableRow(), ConfigMgr.getInstance().getColourTableRow()});
				baseShapeDrawable.setShape(GradientDrawable.RECTANGLE);
				baseShapeDrawable.setCornerRadii(cornerRadii);
				drawables.add(baseShapeDrawable);

				break;
			}
			default: {
				// baseShapeDrawable stays null here, so buttons start with no background until
				// updateButtons gives them the layered one.
				Toast.makeText(activityContext, "GRADIENT TYPE NOT IMPLEMENTED: " + gradientType, Toast.LENGTH_LONG).show();
			}
		}

		switch (strokeType) {
			case STROKE_NONE:
				break;
			default: {
				Toast.makeText(activityContext, "STROKE TYPE NOT IMPLEMENTED: " + strokeType, Toast.LENGTH_LONG).show();
			}
		}

		switch (shadingType) {
			case SHADING_NONE: {
				break;
			}
			case SHADING_GLOSSY_CURVED_LARGE_ARC: {

				shadingShapeDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{Color.argb(130, 255, 255, 255), Color.argb(10, 255, 255, 255)});

				shadingShapeDrawable.setCornerRadii(cornerRadiiPartial);
				shadingShapeDrawable.setShape(GradientDrawable.RECTANGLE);

				// Taken before the add so it equals the shading layer's index in the final
				// LayerDrawable, e.g. 2 when both a tile image and a base layer exist.
				shadingDrawablePosition = drawables.size();
				drawables.add(shadingShapeDrawable);

				break;
			}
			default: {
				Toast.makeText(activityContext, "SHADING TYPE NOT IMPLEMENTED: " + shadingType, Toast.LENGTH_LONG).show();
			}
		}

		Drawable[] drawablesArray = new Drawable[drawables.size()];
		drawables.toArray(drawablesArray);

		buttonBackground = new LayerDrawable(drawablesArray);

		fragmentLayout = new RelativeLayout(activityContext);

		// The empty listener makes the root clickable, so taps on empty areas are consumed here
		// instead of reaching views beneath this screen.
		fragmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// An own background is drawn only when there is no parent screen or its "bgFile" differs
		// from the parent's, so the same image is not drawn twice.
		if (parentPlugin == null || !getConfig().stringForKey("bgFile").equals(parentPlugin.getConfig().stringForKey("bgFile"))) {
			AUL_Background background = new AUL_Background(activityContext);
			backgroundImage = background.setImageBitmap(activityContext.getFilesDir() + "/" + getConfig().stringForKey("bgFile"), activityContext);
			fragmentLayout.addView(background);
		}


		// The root takes startingId and the counter moves one past it, so rows get ids from the
		// next value on, e.g. startingId 500 gives root 500 and rows 501, 502.
		fragmentLayout.setId(startingId);
		startingId++;
		clickLimiter = false;

		LinearLayout buttonLayout = new LinearLayout(activityContext);

		// Get the actionbar height so our layout does not try to inhabit the same space
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// The action bar offset applies only when its size resolves and the screen is not inside a
		// container.
		if (activityContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) && getContainer() == null) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activityContext.getResources().getDisplayMetrics());
		}

		// Set the padding around the TOTAL icon area (with actionbar offset included)
		buttonLayout.setPadding(
			(int) iconEdgePaddingLeft,
			(int) iconEdgePaddingTop + actionBarHeight,
			(int) iconEdgePaddingRight,
			(int) iconEdgePaddingBottom);

		// We'll use this top level linear layout to hold the rows
		buttonLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

		buttonLayout.setLayoutParams(buttonLayoutParams);

		// Rows are created with ids first so the next loop can find each one by startingId plus
		// its index.
		for (int rowIndex = 0; rowIndex < numberOfRowsOriented; rowIndex++) {
			LinearLayout tempLayoutRow = new LinearLayout(activityContext);
			tempLayoutRow.setId(startingId + rowIndex);

			LinearLayout.LayoutParams tempRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			tempLayoutRow.setLayoutParams(tempRowLayoutParams);
			buttonLayout.addView(tempLayoutRow);
		}

		for (int rowIndex = 0; rowIndex < numberOfRowsOriented; rowIndex++) {
			LinearLayout tempRow             = (LinearLayout) buttonLayout.findViewById(startingId + rowIndex);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

			//set layout params
			tempRow.setLayoutParams(params);
			//set padding params
			tempRow.setPadding(
				(int) iconEdgePaddingLeft,
				(int) iconEdgePaddingTop,
				(int) iconEdgePaddingRight,
				(int) iconEdgePaddingBottom
			);

			for (int colIndex = 0; colIndex < numberOfColumnsOriented; colIndex++) {
				Config cellConfig = gridData[rowIndex][colIndex];

				// Null cells and "blnk" entries get an invisible weighted placeholder, so the
				// columns keep their even widths.
				if (cellConfig == null || cellConfig.getPluginType().equals("blnk")) {
					TextView emptyTextView = new TextView(activityContext);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					emptyTextView.setGravity(Gravity.CENTER);
					emptyTextView.setLayoutParams(params2);
					emptyTextView.setText("Empty Space");
					emptyTextView.setVisibility(View.INVISIBLE);
					tempRow.addView(emptyTextView);
				} else {
					LinearLayout buttonLinearLayout = new LinearLayout(activityContext);
					// Scaling each cell to 98% width leaves a small gap between neighbouring
					// buttons.
					buttonLinearLayout.setScaleX(0.98f);
					buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams buttonLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					buttonLayoutParams2.gravity = Gravity.CENTER;

					buttonLinearLayout.setLayoutParams(buttonLayoutParams2);

					Button button = new Button(activityContext);

					button.setMaxHeight(iconMaxHeight);
					buttonLinearLayout.addView(button);

					String customButtonText = cellConfig.stringForKey("t");
					if ("".equals(customButtonText)) {
						customButtonText = " ";
					}
					button.setText(customButtonText);
					int textColor = ConfigMgr.getInstance().getColourTableRowText();
					// A colour of 0 from the colour table falls back to black.
					if (textColor == 0) {
						textColor = Color.BLACK;
					}
					button.setTextColor(textColor);

					// A temporary background; updateButtons replaces it with the layered
					// buttonBackground once the heights are known.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						button.setBackground(baseShapeDrawable);
					} else {
						button.setBackgroundDrawable(baseShapeDrawable);
					}

					buttons.add(button);
					View nextContainer;
					// Screens opened from a cell go into this plugin's container when it has one,
					// otherwise into this root layout.
					if (getContainer() != null) {
						nextContainer = getContainer();
					} else {
						nextContainer = fragmentLayout;
					}
					// Both the wrapper and the button get the listener, so a tap on either opens
					// the entry.
					setMenuButtonsOnClickListener(cellConfig, activityContext, buttonLinearLayout, nextContainer, startingId, SCREEN_TYPE);
					setMenuButtonsOnClickListener(cellConfig, activityContext, button, nextContainer, startingId, SCREEN_TYPE);

					tempRow.addView(buttonLinearLayout);
				}
				arrayIndex++;
			}
		}

		// A fresh Timer for each build; the first updateButtons call usually runs before layout
		// and so schedules a retry.
		buttonTimer = new Timer();
		updateButtons(activityContext);

		// Added after the background view so the buttons draw above it.
		fragmentLayout.addView(buttonLayout);
		return fragmentLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the polling; a new view starts its own.
		buttonTimer.cancel();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saved so that a restored fragment reuses the same layout id. setupLayout has moved
		// startingId one past the layout's id, which screens opened from here use as container.
		savedInstanceState.putInt(STARTING_ID, startingId - 1);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onReselected() {
		PluginMgr pluginMgr = PluginMgr.getInstance();
		// Restarts this screen through PluginMgr, using the root's id as container and SCREEN_TYPE
		// plus startingId as the tag.
		pluginMgr.startStandardIconTransaction(currentActivity, getConfig(), fragmentLayout.getId(), true, SCREEN_TYPE + startingId, true);
	}
}
