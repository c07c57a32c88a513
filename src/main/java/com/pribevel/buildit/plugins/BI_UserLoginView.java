/*
 * Puts a password check in front of a configured screen. createView builds a centred password
 * field and Submit button over an optional background. On a match it hides the keyboard and calls
 * launchIntent with this plugin's own config and layout id; a mismatch only shows a toast. The
 * expected password is read from "spw" each time the view is built. onCreateView builds the view
 * from the hosting activity before calling setupFrameUi.
 */
package com.pribevel.buildit.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.controls.AUL_Background;

public class BI_UserLoginView extends Plugin {

    public static String getScreenType() {
        return "st";
    }
    
	private String password;
	private Config pluginConfig;
    private RelativeLayout layout;
    private EditText pwdBox;
    
    private FragmentActivity currentActivity;

    
    @Override
    public View createView(final FragmentActivity activity) {

        pluginConfig = getConfig();
        // Read once per createView call, so a config change applies only when the view is rebuilt;
        // each click compares against it with exact, case-sensitive String.equals.
        password = pluginConfig.stringForKey("spw");
        layout = new RelativeLayout(activity);
        // This id is reused at launch as the container id and as the suffix of the launch tag, so
        // both refer to this same layout.
        layout.setId(PluginMgr.getInstance().getLayoutId());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Only an instance without a parentPlugin draws its own background, taken from the file
        // named under "spwBgImg" in the app's files directory.
        if (parentPlugin == null) {
            AUL_Background background = new AUL_Background(activity);
            String backgroundPath = activity.getFilesDir() + "/" + pluginConfig.stringForKey("spwBgImg");
            background.setImageBitmap(backgroundPath, activity);        
            layout.addView(background);
        }

        LinearLayout lv = new LinearLayout(activity);
        lv.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams vertLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vertLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lv.setLayoutParams(vertLayoutParams);
        	    
        pwdBox = new EditText(activity);
        pwdBox.setHint("Password");
        // The text class combined with the password variation makes the field mask what is typed.
        pwdBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Scaling draws the field at 80% of its width about its centre, while its layout width
        // stays MATCH_PARENT.
        pwdBox.setScaleX(0.8f);
        lv.addView(pwdBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        Button submit = new Button(activity);
        submit.setScaleX(0.8f);
        submit.setText("Submit");
        int textColor = ConfigMgr.getInstance().getColourTableRowText();
        // ConfigMgr returning 0 is treated as unset, giving white text on a black button.
        textColor = textColor == 0 ? Color.WHITE : textColor;
        int bgColor = ConfigMgr.getInstance().getColourTableRow();
        bgColor = bgColor == 0 ? Color.BLACK : bgColor;
        submit.setTextColor(textColor);
        
        ShapeDrawable sds = new ShapeDrawable(new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null));
        sds.getPaint().setColor(bgColor);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.argb(100, 255, 255, 255), bgColor, bgColor, Color.argb(100, 0, 0, 0) });
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(10);
        LayerDrawable drawable = new LayerDrawable(new Drawable[] { sds, gd });
        // The 3 px inset keeps the solid rounded layer visible around the gradient as a border.
        // The gradient runs from translucent white through bgColor to translucent black.
        drawable.setLayerInset(1, 3, 3, 3, 3);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            submit.setBackground(drawable);
        } else {
            submit.setBackgroundDrawable(drawable);
        }

        final FragmentActivity context = activity;
        // Fixed when the view is built: true only when this config's plugin type equals the tab
        // bar's screen type. It is passed to launchIntent as its back-stack flag.
        final boolean clearBackStackFlag = BI_TabBarMenu.getScreenType().equals(pluginConfig.getPluginType());
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(password.equals(pwdBox.getText().toString())) {
                    try {
                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(pwdBox.getWindowToken(), 0);
                    } catch (Exception ex) { }

                    // The tag joins plugin type and layout id, e.g. type "st" with id 7 gives
                    // "st7".
                    launchIntent(context, pluginConfig, layout.getId(), clearBackStackFlag, pluginConfig.getPluginType() + layout.getId(), false);
                } else {
                    // The entered text is left in the field, so the user can correct it and submit
                    // again.
                    Toast.makeText(context, "Wrong password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        lv.addView(submit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(lv);
        
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build the UI for this plugin.
        View view = createView(getActivity());
        // setupFrameUi is called only after createView has built the view.
        super.setupFrameUi();
        return view;
    }
}
