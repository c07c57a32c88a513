/*
 * Abstract base for page-level form elements. It reports PAGE_ELEMENT as its form type and keeps
 * the creating activity for subclasses to use.
 */
package com.pribevel.buildit.customforms.core;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.managers.AUL_Form;

public abstract class AUL_BaseElement extends AUL_BaseFormObject {

    protected static final ElementType FORM_TYPE = ElementType.PAGE_ELEMENT;
    protected static final String TITLE = "title";
    protected static final String TYPE = "type";
    public FragmentActivity currentActivity = null;


    public AUL_BaseElement(Context context, Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);
        // The context must be a FragmentActivity, or construction throws ClassCastException.
        currentActivity = (FragmentActivity)context;
    }

    /**
     * This override is needed because a static FORM_TYPE field is hidden, not overridden, so the
     * inherited getter would return ROOT_ELEMENT.
     */
    public ElementType getFormType() {
        return FORM_TYPE;
    }

    public abstract void createSectionView(RelativeLayout rootFrameLayout);

}
