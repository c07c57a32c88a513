/*
 * Shows a single styled button for the first entry of the config's "sm" array; tapping it opens
 * that entry's plugin. getContentFiles gathers the entry's base files, then looks up its screen
 * type in PluginMgr and calls that plugin class's static getContentFiles by reflection, so the
 * button target's own files are queued as well. With no entry, createView returns an empty layout
 * with a transparent background. onCreateView keeps the containing view group when none is set
 * yet, before building the view.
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
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.utils.AUL_Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BI_SingleButtonMenu extends Plugin {

    private static final String SCREEN_TYPE = "sbsm";

    private FragmentActivity currentActivity;
    private PluginMgr pluginMgr;

    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
        ConfigArray smArray = onion.arrayForKey("sm");
        // Only the entry at index 0 is used; further entries in "sm" are ignored, and a null entry
        // skips all gathering.
        Config sm = smArray.getConfigAtIndex(0);

        if (sm != null) {

            getBaseContentFiles(sm, configMgr);

            // Get all of the content files for the button's plugin.
            String screenType = sm.stringForKey("st");
            // A screen type that PluginMgr does not know yields null, so only the base files are
            // gathered.
            Class<?> pluginClass = PluginMgr.getInstance().typeLookup(screenType);
            if (pluginClass != null) {

                Method getContentFiles = null;

                try {
                    // The method is found by name and parameter types and invoked with a null
                    // target because it is static; each reflection failure is logged and not
                    // rethrown.
                    getContentFiles = pluginClass.getMethod("getContentFiles", Config.class, ConfigMgr.class);
                    getContentFiles.invoke(null, sm, configMgr);
                }
                catch (NoSuchMethodException e) {
                    AUL_Log.e("udm", "Method getBaseContentFiles(Config, String) does not exist:", e);
                }
                catch (IllegalAccessException e) {
                    AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
                }
                catch (InvocationTargetException e) {
                    AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
                }
            }
        }
    }

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    @Override
    public View createView(final FragmentActivity activity) {

        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());

        // Button colours come from the table-row settings; a text colour of 0, which is fully
        // transparent, is replaced by opaque black so the title stays visible.
        int btnColor = ConfigMgr.getInstance().getColourTableRow();
        int btnTxtColor = ConfigMgr.getInstance().getColourTableRowText();
        if (btnTxtColor == 0) {
            btnTxtColor = Color.BLACK;
        }

        ConfigArray smArray = getConfig().arrayForKey("sm");
        Config sm = smArray.getConfigAtIndex(0);
        if (sm == null) {

            ll.setBackgroundColor(Color.TRANSPARENT);

        }
        else {

            String title = sm.stringForKey("t");

            // The title comes from the entry's "t" value.
            Button btn = new Button(activity);
            btn.setBackgroundColor(btnColor);
            btn.setTextColor(btnTxtColor);
            btn.setText(title);

            // The eight radii are an x and y value for each of the four corners, all 10 px, giving
            // evenly rounded corners in the button colour.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null));
            shapeDrawable.getPaint().setColor(btnColor);

            // Set our gradient to go from whitish transparent to darkish transparent.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.argb(100, 255, 255, 255), btnColor, btnColor,
                    Color.argb(100, 0, 0, 0) });
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(10);

            // Make our layered drawable.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shapeDrawable, gradientDrawable });
            // Insets the gradient layer (index 1) by 3 px on each side, so the rounded solid shape
            // behind it shows as a 3 px border.
            layerDrawable.setLayerInset(1, 3, 3, 3, 3);

            // setBackground() is only available from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(layerDrawable);
            }
            else {
                btn.setBackgroundDrawable(layerDrawable);
            }
            
            // Wire the button to open its configured plugin.
            setMenuButtonsOnClickListener(sm, activity, btn, container, PluginMgr.getInstance().getLayoutId(), sm.getPluginType());

            // Shrink the button slightly horizontally and center its text.
            btn.setScaleX(0.90F);
            btn.setGravity(Gravity.CENTER);
            btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.addView(btn);
            // Adds 10 px of space above and below the button; the layout wraps its height around
            // the button plus this padding.
            ll.setPadding(0, 10, 0, 10);
        }
        return ll;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity and plugin manager are recorded once when the fragment is created.
        currentActivity = getActivity();
        pluginMgr = PluginMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown as a screen of its own, its entry opens in the layout that holds this screen.
        if (getContainer() == null) {
            setContainer(container);
        }
        View view = createView(getActivity());

        super.setupFrameUi();

        return view;
    }
}
