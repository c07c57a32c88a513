/*
 * Toggle row. The label row gets a bold check mark pinned to its right edge, hidden at first. Each
 * tap flips the activated state of the element itself, not of the inner layout, then shows or
 * hides the mark to match. So code reading the choice calls isActivated() on the element.
 */
package com.pribevel.buildit.customforms.elements.selection;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

/**
 * Row with a bold title. A tap toggles the row's activated state, which the email reads through
 * isActivated(), and shows or hides a check mark on the right.
 */
public class AUL_SelectItemElement extends AUL_LabelElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QSelectItemElement";
    private static final String CHECK_MARK = "\u2713";

    // No initializers: the base constructor sets these through createSectionView.
    private TextView checkMark;

    public AUL_SelectItemElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        rootFrameLayout.setOnClickListener(this);

        // The label's bold title row, with the mark at its right.
        super.createSectionView(rootFrameLayout);

        checkMark = new TextView(currentActivity);
        checkMark.setText(CHECK_MARK);
        checkMark.setTypeface(null, Typeface.BOLD);
        checkMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        checkMark.setTextColor(getTextTitle().getCurrentTextColor());
        // INVISIBLE keeps the mark in layout, so showing it later does not change the row's size.
        checkMark.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkMark.setLayoutParams(checkParams);

        rootFrameLayout.addView(checkMark);
    }

    public void onClick(View v) {
        // The visibility is set from isActivated() after the flip, so the mark follows the state
        // just set: off to on shows it, on to off hides it.
        setActivated(!isActivated());
        checkMark.setVisibility(isActivated() ? View.VISIBLE : View.INVISIBLE);
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
