/*
 * Entry row for the CC address. The email-form button reads it, trimmed, as the mail's single CC
 * recipient. It differs from its base entry only in the default title and the keyboard.
 */
package com.pribevel.buildit.customforms.elements.entry;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.managers.AUL_Form;

public class AUL_EmailFormCCAddressEntryElement extends AUL_EntryElement {

    private static final String ELEMENT_TYPE = "CEEmailFormCCAddressEntryElement";

    private final String DEFAULT_TITLE = "CC";

    public AUL_EmailFormCCAddressEntryElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);

        // Read after the base constructor has set the configured title, so a title of only spaces
        // also gets the default.
        TextView textTitle = getTextTitle();

        //If the title is empty, set it to a default title
        if(textTitle.getText().toString().trim().length() == 0) {
            textTitle.setText(DEFAULT_TITLE);
        }

        // Always the email keyboard, whatever keyboardType the config gives.
        getDataEntry().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
