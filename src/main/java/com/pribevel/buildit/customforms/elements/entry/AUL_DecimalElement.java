/*
 * Numeric row: a bold title sits beside a single-line field that accepts digits and a decimal
 * point, and a tap anywhere on the row moves focus into that field.
 */
package com.pribevel.buildit.customforms.elements.entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

public class AUL_DecimalElement extends AUL_BaseEntryElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QDecimalElement";

    private TextView textTitle;
    private EditText dataEntry;

    public AUL_DecimalElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        // The whole padded root forwards taps to onClick, so the field gains focus even when the
        // user touches the title or the padding.
        rootFrameLayout.setOnClickListener(this);

        textTitle = new TextView(currentActivity);
        dataEntry = new EditText(currentActivity);
        // The decimal flag is set but TYPE_NUMBER_FLAG_SIGNED is not, so the input type allows
        // digits and a decimal separator but no sign.
        dataEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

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
        // A colour of 0 from the config is treated as unset and replaced by black.
        // Color.TRANSPARENT is also 0, so a transparent setting shows black as well.
        int textColor = ConfigMgr.getInstance().getColourTableRowText();
        if(textColor == 0){
            textColor = Color.BLACK;
        }
        textTitle.setTextColor(textColor);
        entryLayout.addView(textTitle);

        //Setup the data entry
        LinearLayout.LayoutParams entryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dataEntry.setLayoutParams(entryParams);
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        dataEntry.setFocusableInTouchMode(true);
        dataEntry.setFocusable(true);
        dataEntry.setSingleLine();
        // The hint shows only while the field is empty; at that point getText returns an empty
        // string, not "0".
        dataEntry.setHint("0");

        entryLayout.addView(dataEntry);

        rootFrameLayout.addView(entryLayout);

    }

    /**
     * Receives taps on the root. requestFocus succeeds because the field was made focusable in
     * touch mode above.
     */
    public void onClick(View v) {
        dataEntry.requestFocus();
    }

    public EditText getDataEntry() {
        return dataEntry;
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

}
