/*
 * Button row that, on tap, reads the form's To, CC, sender-address and sender-name entries and
 * writes a plain-text body. It then hands an ACTION_SEND intent to a chooser. Each value comes
 * from entryText, which searches the form's whole element tree, so those entries may sit in any
 * section. An empty To or CC is left out of the intent rather than sent as a blank recipient.
 */
package com.pribevel.buildit.customforms.elements.buttons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormCCAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormFromAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormFromNameEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormToAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.customforms.managers.AUL_EmailFunctionManager;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.utils.AUL_Log;

import java.util.ArrayList;

/**
 * Button row that sends the whole form by email through an ACTION_SEND chooser. To, CC and the
 * sender come from the form's address and name entries, the subject is the form's name and the
 * body lists the form's sections.
 */
public class AUL_EmailFormContentsButtonElement extends AUL_ButtonElement {

    private static final String ELEMENT_TYPE = "CEEmailFormContentsButtonElement";

    public AUL_EmailFormContentsButtonElement(Context context, Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);
    }

    @Override
    public void onClick(View v) {
        AUL_Form form = getParentForm();
        ArrayList<AUL_BaseFormObject> formElements = form.getFormElements();

        String toAddress = entryText(formElements, AUL_EmailFormToAddressEntryElement.class);
        String ccAddress = entryText(formElements, AUL_EmailFormCCAddressEntryElement.class);
        String fromAddress = entryText(formElements, AUL_EmailFormFromAddressEntryElement.class);
        String fromName = entryText(formElements, AUL_EmailFormFromNameEntryElement.class);

        // The mail client sends from its own account, so the sender goes at the top of the body.
        StringBuilder body = new StringBuilder();
        // With name N and address A the sender is "N <A>". With no name, the trim turns " <A>"
        // into "<A>". With no address it is just N. With neither, no From line is written.
        String sender = fromName;
        if (fromAddress.length() > 0) {
            sender = (fromName + " <" + fromAddress + ">").trim();
        }
        if (sender.length() > 0) {
            body.append("From: ").append(sender).append("\n\n");
        }
        // The form's fields follow the optional From line in the same builder.
        AUL_EmailFunctionManager.addStandardFieldsToStringBuilder(body, formElements);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks the chooser for apps that take mail messages.
        emailIntent.setType("message/rfc822");
        if (toAddress.length() > 0) {
            // EXTRA_EMAIL and EXTRA_CC take string arrays. Each holds the single trimmed entry
            // text as typed, so two addresses typed with a comma stay one string.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
        }
        if (ccAddress.length() > 0) {
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{ccAddress});
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, form.getFormName());
        emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

        try {
            currentActivity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (ActivityNotFoundException ex) {
            AUL_Log.w("AUL_EmailFormContentsButtonElement", "No mail clients found.");
            Toast.makeText(currentActivity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trimmed text of the first entry of exactly that class anywhere in the form, or "" if the
     * form has none.
     */
    private static String entryText(ArrayList<AUL_BaseFormObject> formElements, Class entryClass) {
        AUL_BaseFormObject entry = AUL_BaseSection.findBaseFormObjectInSubElementTree(formElements, entryClass);
        if (entry == null) {
            return "";
        }
        // The cast holds for the four classes this button passes, which all extend
        // AUL_EntryElement. The trim makes an entry of only spaces count as empty.
        return ((AUL_EntryElement) entry).getDataEntry().getText().toString().trim();
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
