/*
 * General text row: a bold title and a single-line field sit side by side, and a tap on the row
 * focuses the field. The configured keyboard type can switch the field to email or phone input.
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

public class AUL_EntryElement extends AUL_BaseEntryElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QEntryElement";

    private TextView textTitle;
    private EditText dataEntry;

    public AUL_EntryElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    /**
     * Runs from the parent constructor. dataEntry is created before the keyboard check because
     * getDataEntry simply returns that field.
     */
    public void createSectionView(RelativeLayout rootFrameLayout) {
        rootFrameLayout.setOnClickListener(this);

        textTitle = new TextView(currentActivity);
        dataEntry = new EditText(currentActivity);

        //Setup the layout
        LinearLayout entryLayout = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        entryLayout.setLayoutParams(layoutParams);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        //Setup the title
        textTitle.setText(getEntryTitle());

        //If there is a keyboard type set, setup the data entry
        if(getEntryKeyboardType().trim().length() > 0) {
            String keyboardType = getEntryKeyboardType();
            if(keyboardType.equals(ELEMENT_KEYBOARD_TYPE_EMAIL_ADDRESS)) {
                getDataEntry().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if(keyboardType.equals(ELEMENT_KEYBOARD_TYPE_PHONEPAD)) {
                getDataEntry().setInputType(InputType.TYPE_CLASS_PHONE);
            }
        }

        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A colour of 0 from the config means unset and falls back to black, as in the other rows.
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

        entryLayout.addView(dataEntry);

        rootFrameLayout.addView(entryLayout);

    }

    /**
     * Taps on the root arrive here, so touching the title or padding still moves focus into the
     * field.
     */
    public void onClick(View v) {
        dataEntry.requestFocus();
    }

    public EditText getDataEntry() {
        return dataEntry;
    }

    /**
     * Returns the title built in createSectionView. Subclasses such as the email name row read it
     * from their constructors.
     */
    public TextView getTextTitle() {
        return textTitle;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

}
