/*
 * Builds a form element whose content lives in one clickable RelativeLayout, created and filled
 * during construction. The constructor reads the "title" key, applies the table-row colour from
 * ConfigMgr, builds the root layout, adds it to this element, then hands it to the subclass's
 * createSectionView. Clicks on that layout reach onClick, which subclasses override.
 * setElementBackgroundType repeats the chosen shape on the root layout.
 */
package com.pribevel.buildit.customforms.elements.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.managers.AUL_Form;

/**
 *
 *  This is base element and should be used as the basis of a single element, for example a TableRow
 *
 */

public abstract class AUL_BaseMissingElement extends AUL_BaseElement implements View.OnClickListener {

	private RelativeLayout rootFrameLayout;
	private static final String ELEMENT_TITLE="title";
	protected static final String TYPE = "type";

	private String title;
	public FragmentActivity currentActivity;

	
	public AUL_BaseMissingElement(Context context, Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
		
		// Throws ClassCastException unless the context is a FragmentActivity. It must be set
		// before setupRootLayout and createSectionView, which both build views from it.
		this.currentActivity = (FragmentActivity) context;
		
		title = onion.stringForKey(ELEMENT_TITLE);

		 
		setElementBackgroundColor(ConfigMgr.getInstance().getColourTableRow());
	
		rootFrameLayout = setupRootLayout();
		rootFrameLayout.setOnClickListener(this);		
		
		addView(rootFrameLayout);
		// Runs inside this constructor, so a subclass's own field initializers and constructor
		// body run only afterwards; an initializer on a field assigned here would overwrite it.
		createSectionView(rootFrameLayout);
	}
	
	public abstract void createSectionView(RelativeLayout rootFrameLayout);



	@Override
	public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
		super.setElementBackgroundType(elementBackgroundType);
		
		// The shape drawable goes on the root layout, the view that all subclass content is added
		// to.
		GradientDrawable drawableDefault = getAULBackground(elementBackgroundType, Color.RED);

		rootFrameLayout.setBackgroundDrawable(drawableDefault);
	}
	




	protected RelativeLayout setupRootLayout() {
		RelativeLayout relLayout = new RelativeLayout(currentActivity);	
		
		// Full width, content height and layout weight 1.
		LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1
		);

		llParam.setMargins(0, 0, 0, 0);
		relLayout.setLayoutParams(llParam);
		relLayout.setGravity(Gravity.CENTER);
		
		return relLayout;
	}



	@Override
	public void onClick(View v) {
	}




	public String getTitle() {
		return title;
	}
}
