/*
 * Single-choice form row. While the label row is built, it reads the item list and starting index
 * from the config and adds a right-aligned TextView with the chosen item. A tap opens a dialog
 * with the current choice checked. Picking an item updates selectedIndex and the shown text
 * together and closes the dialog at once, so there is no confirm step.
 */
package com.pribevel.buildit.customforms.elements.selection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

/**
 * Row with a bold title and the chosen item of its "items". A tap opens a single-choice dialog;
 * "selected" gives the index chosen at first, -1 (or no value) for none.
 */
public class AUL_RadioElement extends AUL_LabelElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QRadioElement";
    private static final String RADIO_ELEMENT_ITEMS = "items";
    private static final String RADIO_ELEMENT_SELECTED = "selected";

    // No initializers: the base constructor sets these through createSectionView.
    private TextView dataEntry;
    /**
     * Field initializers would run after the base constructor and overwrite what createSectionView
     * set there.
     */
    private String[] radioItems;
    private int selectedIndex;

    public AUL_RadioElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        rootFrameLayout.setOnClickListener(this);

        // A missing "items" list becomes an empty array, so the dialog still opens, just with no
        // choices.
        radioItems = getConfig().stringArrayForKey(RADIO_ELEMENT_ITEMS);
        if (radioItems == null) {
            radioItems = new String[0];
        }
        // intForKey gives 0 for a missing key, which would select the first item.
        selectedIndex = -1;
        // The index is read only when the key has a non-empty value. For example, "selected" of
        // "2" with items a, b, c shows c, while no value leaves the row blank.
        if (getConfig().stringForKey(RADIO_ELEMENT_SELECTED).length() > 0) {
            selectedIndex = getConfig().intForKey(RADIO_ELEMENT_SELECTED);
        }

        // The label's bold title row, with the value added at its right.
        super.createSectionView(rootFrameLayout);
        dataEntry = new TextView(currentActivity);
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        dataEntry.setTextColor(getTextTitle().getCurrentTextColor());
        dataEntry.setGravity(Gravity.RIGHT);
        dataEntry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // With -1 the value text stays empty.
        if (selectedIndex != -1) {
            dataEntry.setText(radioItems[selectedIndex]);
        }
        ((LinearLayout) getTextTitle().getParent()).addView(dataEntry);
    }

    public void onClick(View v) {
        new AlertDialog.Builder(currentActivity)
                .setTitle(getEntryTitle())
                .setSingleChoiceItems(radioItems, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index and text change together, so getSelectedIndex and the shown text
                        // agree after each pick.
                        selectedIndex = which;
                        dataEntry.setText(radioItems[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public TextView getDataEntry() {
        return dataEntry;
    }

    /**
     * The field itself, the same array the dialog shows.
     */
    public String[] getRadioItems() {
        return radioItems;
    }

    /**
     * Index of the chosen item, -1 for none.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
