/*
 * Builds a back control for fragment navigation. It is a RelativeLayout holding a translucent
 * strip pinned to the bottom, and the strip holds an arrow image whose pressed look is a
 * colour-filtered copy of the arrow. Tapping the arrow pops the host activity's support fragment
 * back stack.
 */
package com.pribevel.buildit.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_BitmapTools;

public class AUL_BackBar extends RelativeLayout implements View.OnClickListener {
    FragmentActivity currentActivity;
    ImageView backImage;

    public AUL_BackBar(Context context, Activity currentActivity) {
        super(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException; onClick
        // needs it for the fragment manager.
        this.currentActivity = (FragmentActivity)currentActivity;
        RelativeLayout bottomBar = new RelativeLayout(getContext());
        // Black at alpha 50 out of 255 gives a light translucent strip.
        bottomBar.setBackgroundColor(Color.argb(50, 0, 0, 0));
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
       bottomBar.setLayoutParams(bottomParams);

        Drawable backArrow = getContext().getResources().getDrawable(R.drawable.back_arrow);
        Bitmap backArrowBitmap = AUL_BitmapTools.drawableToBitmap(backArrow);
        Drawable drawablePressed = AUL_BitmapTools.bitmapToDrawable(new AUL_BitmapTools(backArrowBitmap).applyColorFilter(50).getCurrentBitmap());
        StateListDrawable backArrowStates = new StateListDrawable();
        // The pressed state is added before the enabled state because StateListDrawable uses the
        // first state that matches; a pressed view is usually also enabled, so in the other order
        // the pressed image would never show.
        backArrowStates.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        backArrowStates.addState(new int[]{android.R.attr.state_enabled}, backArrow);


        backImage = new ImageView(getContext());
        backImage.setId(99);
        backImage.setPadding(50,50,50,50);
        backImage.setImageDrawable(backArrowStates);
        backImage.setOnClickListener(this);
        bottomBar.addView(backImage);
        addView(bottomBar);

    }

    @Override
    public void onClick(View view) {
        // The click is matched by the id set above, so that id and this check must change
        // together.
        if(view.getId() == backImage.getId())
            currentActivity.getSupportFragmentManager().popBackStack();

    }
}
