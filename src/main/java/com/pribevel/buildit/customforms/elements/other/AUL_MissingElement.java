/*
 * Placeholder element that fills the root layout with one centred, bold, white text row reading
 * "Missing Element: " plus the Config's "type" value, sized and padded like a standard control;
 * clicks do nothing.
 */
package com.pribevel.buildit.customforms.elements.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

public class AUL_MissingElement extends AUL_BaseMissingElement implements
		View.OnClickListener {
	public AUL_MissingElement(Context context, Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}

	public static final String ELEMENT_TYPE = "Missing_element";

	/**
	 * Assigned by createSectionView during the base constructor; it has no initializer, so that
	 * value is kept.
	 */
	TextView missingTextView;

	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		missingTextView = new TextView(currentActivity);

		missingTextView.setGravity(Gravity.CENTER);
		missingTextView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// For example, a Config whose "type" is "QDate" shows "Missing Element: QDate".
		missingTextView.setText("Missing Element: "
				+ getConfig().stringForKey(TYPE));

		missingTextView.setTextColor(Color.WHITE);
		// Size is given in sp so it follows the user's font scale.
		missingTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				AUL_FormManager.getStandardFontSize());
		missingTextView.setTypeface(null, Typeface.BOLD);

		// A minimum height equal to the standard control height keeps this row as tall as other
		// controls.
		missingTextView
				.setMinimumHeight((int) AUL_FormManager
						.getStandardControlHeight(getContext()));
		missingTextView.setPadding(standardPadding, standardPadding,
				standardPadding, standardPadding);

		rootFrameLayout.addView(missingTextView);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public AUL_BaseFormObject.ElementType getFormType() {
		return super.getFormType();
	}

	public TextView getMissingTextView() {
		return missingTextView;
	}

	public static String getElementType() {
		return ELEMENT_TYPE;
	}

}
