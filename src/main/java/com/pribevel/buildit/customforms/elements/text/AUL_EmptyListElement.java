/*
 * Row that shows the element's entry title, centred and bold at the standard font size, registered
 * under the type "QEmptyListElement". The base constructor calls createSectionView, so textTitle
 * is already set by the time construction finishes.
 */
package com.pribevel.buildit.customforms.elements.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

public class AUL_EmptyListElement extends AUL_BaseTextElement {

	private static final String ELEMENT_TYPE = "QEmptyListElement";
	private TextView textTitle;	

	public AUL_EmptyListElement(Context context, Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
		
	}
	
	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		
		// Built with currentActivity, which the base constructor assigns before it calls this
		// method.
		textTitle = new TextView(currentActivity);
		textTitle.setText(getEntryTitle());
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitle.setTypeface(null, Typeface.BOLD);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
		textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		rootFrameLayout.addView(textTitle);
		
	}
	
/**
 * Static so the type name can be read by reflection without constructing an element.
 */
public static String getElementType() {
		
		return ELEMENT_TYPE;
		
	}

public TextView getTextTitle() {
	return textTitle;
}

}
