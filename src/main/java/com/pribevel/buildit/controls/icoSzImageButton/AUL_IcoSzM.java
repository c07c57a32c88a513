package com.pribevel.buildit.controls.icoSzImageButton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_BitmapTools;

/**
 * Medium icon button that fills its LinearLayout cell with weight 1 and keeps a pressed look on
 * every image it is given.
 */
public class AUL_IcoSzM extends AUL_IcoSzFrame {
    private static final float ICOSZM_SHADOW_RADIUS = 4.0f;
    private static final float ICOSZM_CURVE_RADIUS = 20.0f;
    private static final PointF ICOSZM_SHADOW_DIRECTION = new PointF(3, 3);

    public AUL_IcoSzM(Context context) {
        super(context, null, android.R.attr.borderlessButtonStyle);
        setupView();
    }

    public AUL_IcoSzM(Context context, AttributeSet attrs) {
        // This path keeps the layout's attributes and skips borderlessButtonStyle for the image
        // button's default style.
        super(context, attrs, android.R.attr.imageButtonStyle);
        setupView();
    }

    private void setupView() {

        // This overwrites the static type shared by all icon frames.
        setIcoType(IcoSzGroup.icoSzM.toString());

        LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        imageButtonLayoutParams.gravity = Gravity.CENTER;

        setLayoutParams(imageButtonLayoutParams);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Drawables go through setImageBitmap so they also get the pressed and focused states.
     */
    public void setImageDrawable(Drawable drawable) {
        Bitmap bitmap = AUL_BitmapTools.drawableToBitmap(drawable);
        setImageBitmap(bitmap);
    }

    public void loadIconBitmap(String file) {
        //Check to see if the drawable exists in the memory cache
        Bitmap bm = ConfigMgr.getInstance().getBitmapFromMemCache(file);

        //If no bitmap in memory cache process from file and store it
        if (bm == null) {

            //Get the original icon first off
            Bitmap BaseIcon = AUL_BitmapTools.getScaledBitmap(file, -2, false);
            // On a failed decode the launcher icon is shown and nothing is cached, so the next
            // call tries the file again.
            if (BaseIcon == null)
            {
                setImageResource(R.drawable.ic_launcher);
                return;
            }

            // Add the finishing touches creating a finished bitmap
            bm = getFinishedIcon(BaseIcon);

            //Store the bitmap in memory
            ConfigMgr.getInstance().addBitmapToCache(file, bm);
        }

        //Set the image of the frame to the bitmap
        setImageBitmap(bm);
    }

    private Bitmap getFinishedIcon(Bitmap baseIcon) {

        //Run through the process of adding final touches to image.
        return new AUL_BitmapTools(baseIcon)
                .addCorners(ICOSZM_CURVE_RADIUS)
                .addShadow(ICOSZM_SHADOW_DIRECTION)
                .getCurrentBitmap();

    }

    public void setImageBitmap(Bitmap bitmap) {


        // Any failure is only printed and the current image stays.
        try {

            //Use the same base icon for the pressed icon creation
            Drawable standardDrawable = AUL_BitmapTools.bitmapToDrawable(bitmap);
            Drawable pressedDrawable = AUL_BitmapTools.bitmapToDrawable(

                    //Using the base icon to create a pseudo-pressed icon
                    new AUL_BitmapTools(bitmap)
                            .applyColorFilter(50)
                            .getCurrentBitmap()
            );

            //Create the StateListDrawable and convert into a drawable
            StateListDrawable iconStates = new StateListDrawable();
            // Pressed and focused share the filtered icon. The empty state set matches anything,
            // so it must stay last.
            iconStates.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            iconStates.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            iconStates.addState(new int[]{}, standardDrawable);

            //Assign the StateListDrawable as the image of the button
            super.setImageDrawable(iconStates);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
