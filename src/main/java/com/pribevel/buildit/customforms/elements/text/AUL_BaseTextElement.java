/*
 * Base for form rows that display text. The constructor reads the "text" key from the config and
 * applies the table-row colour from the shared config manager. It then builds a padded
 * RelativeLayout with a standard minimum height, adds it as this element's child, and calls the
 * subclass's createSectionView to fill it. Because createSectionView runs inside this constructor,
 * a subclass sets its view fields before its own constructor body runs. Any explicit field
 * initializer in the subclass would then overwrite those values.
 */
package com.pribevel.buildit.customforms.elements.text;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

public abstract class AUL_BaseTextElement extends AUL_BaseElement {
	
	private final static String TEXT_ELEMENT_TEXT = "text";
	private final static String TYPE = "type";
	
	public FragmentActivity currentActivity;
	private String textElementTextField;
	private RelativeLayout rootFrameLayout;

	public AUL_BaseTextElement(Context context, Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
		
		// The cast throws ClassCastException unless the context is a FragmentActivity. This must
		// be assigned before createSectionView, because subclasses build their views with
		// currentActivity.
		currentActivity = (FragmentActivity) context;
		
		textElementTextField = onion.stringForKey(TEXT_ELEMENT_TEXT);
		
		setElementBackgroundColor(ConfigMgr.getInstance().getColourTableRow());
		
		// The layout must exist before setElementBackgroundType is called, because that override
		// draws its background onto it.
		rootFrameLayout = setupRootLayout();
		addView(rootFrameLayout);
		
		createSectionView(rootFrameLayout);
		
		
	}
	
	protected RelativeLayout setupRootLayout() {
		
		// define the root layout that holds the element's views
		RelativeLayout rootFrameLayout = new RelativeLayout(currentActivity);
		// Width matches the parent and height wraps content, but the height never drops below the
		// standard control height (60dp converted to pixels). Weight 1 lets the row take spare
		// space when a parent LinearLayout distributes weight.
		rootFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
		rootFrameLayout.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));

		rootFrameLayout.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		
		return rootFrameLayout;
		
	}
	
	@Override
	public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
		super.setElementBackgroundType(elementBackgroundType);
		
		// The background goes onto the inner layout, not onto this element, using the drawable
		// built for the given type and the current element colour.
		rootFrameLayout.setBackgroundDrawable(getAULBackground(elementBackgroundType, getElementBackgroundColor()));
		
	}
	
	public String getTextElementTextField() {
		return this.textElementTextField;
	}
	
	@Override
	public abstract void createSectionView(RelativeLayout rootFrameLayout);
	
}
