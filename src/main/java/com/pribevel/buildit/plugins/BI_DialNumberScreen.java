/*
 * Shows one full-width button, labelled with the configured title, that opens a make-a-call dialog
 * for the number stored under the "dialNumSc" key. createView builds the button's rounded, shaded
 * background from the table-row colour. It wires the click to onCallButtonClick, which hands the
 * number to AUL_AlertDialogManager with displayInputScreen false.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.utils.AUL_AlertDialogManager;

/** Screen with a button that dials a configured phone number
 * @BuildIPluginScreenType "dialNumSc"
 */
public class BI_DialNumberScreen extends Plugin{
	private FragmentActivity currentActivity;
    private static final String SCREEN_TYPE = "dialNumSc";

    /** Returns the screen type identifier */
    public static String getScreenType() {
        return(SCREEN_TYPE);
    }

    private PluginMgr pluginMgr;

      @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
        pluginMgr = PluginMgr.getInstance();
    }
	
	  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(this.getActivity());
        super.setupFrameUi();
		return view;
    }
	
	/**
	 * Static, so the dialog can be opened without a screen instance; the dialog manager receives
	 * the number unchanged.
	 */
	public static void onCallButtonClick(String dialNumber, FragmentActivity act, boolean displayInputScreen) {
		AUL_AlertDialogManager.createMakeACallAlertDialog(act, dialNumber, displayInputScreen);
	}
	
	@Override
	public View createView(FragmentActivity activity) {
        LinearLayout mainLayout = new LinearLayout(activity);
		
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mainLayout.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());
		int tableRowColor = ConfigMgr.getInstance().getColourTableRow();
        int tableRowTextColor = ConfigMgr.getInstance().getColourTableRowText();
        // A text colour of 0 falls back to opaque black; the row colour is used as given.
        if (tableRowTextColor==0) tableRowTextColor = Color.BLACK;

		String text =  getConfig().stringForKey("t");

		Button dialButton = new Button(activity);
		dialButton.setBackgroundColor(tableRowColor);
		dialButton.setTextColor(tableRowTextColor);
	    dialButton.setText(text);

        // Eight radii, an x and y pair for each corner, give every corner of the base layer a 10
        // px rounding.
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[]{10,10,10,10,10,10,10,10}, null, null));
        sd.getPaint().setColor(tableRowColor);

        // Fades from translucent white at the top (alpha 100 of 255) through the row colour to
        // translucent black at the bottom.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.argb(100, 255, 255, 255), tableRowColor, tableRowColor, Color.argb(100, 0, 0, 0)});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(10.0f);

        LayerDrawable bg = new LayerDrawable(new Drawable[] {sd, gd});
        // Layer 1, the gradient, is inset 3 px on every side, so the solid rounded layer shows as
        // a border around it.
        bg.setLayerInset(1, 3, 3, 3, 3);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dialButton.setBackground(bg);
        } else {
            dialButton.setBackgroundDrawable(bg);
        }
        // The number shares its config key with the screen type string.
        final String number = getConfig().stringForKey("dialNumSc");

        final FragmentActivity clickActivity = activity;
		dialButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
		    	onCallButtonClick(number, clickActivity, false);
			}
		});
        // Shrinks the button to 90% of its width around its centre, leaving a margin on each side;
        // the 10 px top and bottom padding does the same vertically.
        dialButton.setScaleX(0.9f);
		dialButton.setGravity(Gravity.CENTER);
        dialButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mainLayout.addView(dialButton);
        mainLayout.setPadding(0, 10, 0, 10);
		return mainLayout;
	}

    public static void getContentFiles(final Config onion, final ConfigMgr configMgr) {
	}
}
