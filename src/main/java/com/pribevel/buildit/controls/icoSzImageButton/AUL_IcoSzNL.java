package com.pribevel.buildit.controls.icoSzImageButton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_BitmapTools;

/**
 * Square button of maxSize pixels, bottom-centred in a RelativeLayout. The icon is drawn as its
 * background, not as an image.
 */
public class AUL_IcoSzNL extends Button {
    /**
     * These must match AUL_IcoSzM, since both classes share cached icons under the same file key.
     */
    private static final float ICOSZM_CURVE_RADIUS = 20.0f;
    private static final PointF ICOSZM_SHADOW_DIRECTION = new PointF(3, 3);
    private Context context;
    private int maxSize;

    public AUL_IcoSzNL(Context context, int maxsize) {
        super(context);
        this.context = context;
        maxSize = maxsize;
        setupView();
    }

    private void setupView() {


        RelativeLayout.LayoutParams imageButtonLayoutParams = new RelativeLayout.LayoutParams(
                maxSize, maxSize);

        imageButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        imageButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        setLayoutParams(imageButtonLayoutParams);

        setBackgroundColor(Color.TRANSPARENT);
    }

    public void loadIconBitmap(String file) {
        //Check to see if the drawable exists in the memory cache
        Bitmap bm = ConfigMgr.getInstance().getBitmapFromMemCache(file);

        //If no bitmap in memory cache process from file and store it
        if (bm == null) {

            //Get the original icon first off
            Bitmap BaseIcon = AUL_BitmapTools.getScaledBitmap(file, -2, false);
            // On a failed decode the launcher icon becomes the background and nothing is cached.
            if (BaseIcon == null)
            {
                setBackgroundResource(R.drawable.ic_launcher);
                return;
            }

            // Add the finishing touches creating a finished bitmap
            bm = getFinishedIcon(BaseIcon);

            //Store the bitmap in memory
            ConfigMgr.getInstance().addBitmapToCache(file, bm);
        }

        //Create a Drawable from the bitmap
        Drawable iconDrawable = AUL_BitmapTools.bitmapToDrawable(bm);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(iconDrawable);
        else
            setBackgroundDrawable(iconDrawable);
    }

    private Bitmap getFinishedIcon(Bitmap baseIcon) {

        //Run through the process of adding final touches to image.
        return new AUL_BitmapTools(baseIcon)
                .addCorners(ICOSZM_CURVE_RADIUS)
                .addShadow(ICOSZM_SHADOW_DIRECTION)
                .getCurrentBitmap();

    }

}
