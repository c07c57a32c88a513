/*
 * Read-only row that shows only the configured title in bold. It builds no input view and
 * registers no click listener, so the entry settings its parent reads change nothing it displays.
 */
package com.pribevel.buildit.customforms.elements.entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

public class AUL_LabelElement extends AUL_BaseEntryElement {

    private static final String ELEMENT_TYPE = "QLabelElement";

    private TextView textTitle;

    public AUL_LabelElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {

        // The title is the only child; the horizontal LinearLayout wrapper keeps the same
        // structure as the other entry rows.
        textTitle = new TextView(currentActivity);

        //Setup the layout
        LinearLayout entryLayout = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        entryLayout.setLayoutParams(layoutParams);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        //Setup the title
        textTitle.setText(getEntryTitle());
        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A configured colour of 0 is taken as unset and replaced with black, so a transparent
        // setting also shows black.
        int textColor = ConfigMgr.getInstance().getColourTableRowText();
        if (textColor == 0) {
            textColor = Color.BLACK;
        }
        textTitle.setTextColor(textColor);
        entryLayout.addView(textTitle);

        rootFrameLayout.addView(entryLayout);


    }

    /**
     * Null until createSectionView has run, which happens inside the parent constructor.
     */
    public TextView getTextTitle() {
        return textTitle;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

}
