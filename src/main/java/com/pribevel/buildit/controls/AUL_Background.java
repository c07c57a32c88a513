package com.pribevel.buildit.controls;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.utils.AUL_BitmapTools;

public class AUL_Background extends ImageView {
    FragmentActivity activity;

    public AUL_Background(FragmentActivity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        setScaleType(ScaleType.CENTER_CROP);
        setupDefaultBackgroundParams();
    }

    private void setupDefaultBackgroundParams() {
        //Setup default Layout Params for background
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
    }

    /**
     * Crops 20% of the width off the top, e.g. width 1080 gives 1080/100*20 = 200 rows removed.
     * Integer division runs first, so widths under 100 crop nothing. A null bitmap is ignored. The
     * source is recycled only when the crop is a new bitmap.
     */
    public void setImageBitmap(Bitmap background, int scale_factor) {
        if (background != null) {
            try {
                int width = background.getWidth();
                int height = background.getHeight();

                //Cut off the top of the bitmap (20% of its width)
                int topCrop = width/100*20;
                Bitmap bm = Bitmap.createBitmap(background, 0, topCrop, width, height-topCrop);

                //Recycle just in case, unless the crop returned the source itself
                if (bm != background) background.recycle();
                super.setImageBitmap(bm);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap setImageBitmap(String bitmapFile, FragmentActivity currentActivity) {
        Bitmap backgroundBitmap = ConfigMgr.getInstance().getBitmapFromMemCache(bitmapFile);
        if (backgroundBitmap == null) {
            int height = ConfigMgr.getInstance().getHeight(currentActivity);
            int width = ConfigMgr.getInstance().getWidth(currentActivity);
            // The larger screen side sets the decode size, e.g. 1080x1920 gives 1920.
            int maxSize = height;
            if(width>height) maxSize=width;
            backgroundBitmap = AUL_BitmapTools.getScaledBitmap(bitmapFile, maxSize, true);
            if (backgroundBitmap != null) {
                ConfigMgr.getInstance().addBitmapToCache(bitmapFile, backgroundBitmap);
            }
        }
        // This is the one-argument ImageView overload, so there is no crop and no recycle, and the
        // cached bitmap stays usable. The result may be null.
        setImageBitmap(backgroundBitmap);
        return backgroundBitmap;
    }
}
