/*
 * Plain text-entry row whose title falls back to "Name" when the config supplies none.
 */
package com.pribevel.buildit.customforms.elements.entry;

import android.content.Context;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.managers.AUL_Form;

public class AUL_EmailFormFromNameEntryElement extends AUL_EntryElement {

    private static final String ELEMENT_TYPE = "CEEmailFormFromNameEntryElement";

    private final String DEFAULT_TITLE = "Name";

    public AUL_EmailFormFromNameEntryElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);

        TextView textTitle = getTextTitle();

        //If the title is empty, set it to a default title
        if(textTitle.getText().toString().trim().length() == 0) {
            textTitle.setText(DEFAULT_TITLE);
        }
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
