/*
 * Builds a form screen from configuration. createView reads the title, makes a full-screen root
 * layout with a centred spinner, and then swaps the spinner for a scroll view holding the column
 * that fillFormArray builds. fillFormArray walks the configured sections and creates each element
 * either as a standard section or through the element manager. When neither yields an element it
 * falls back to a placeholder, and it registers section-type elements with one shared AUL_Form.
 * The form, the root layout and the title are fields, so createView must set rootView and
 * formTitle before fillFormArray runs.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.controls.NonFocusingScrollView;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.customforms.managers.AUL_ElementManager;
import com.pribevel.buildit.customforms.managers.AUL_Form;

/** Plugin that builds a custom form from its configured sections
 * @BuildIPluginScreenType "cFrmSc"
 */
public class BI_CustomForm extends Plugin {
	private static final String ID = "ID:";
	/**
	 * Recreated on every fillFormArray call; holds the section objects so that they share one form
	 * built with the root layout's id.
	 */
	AUL_Form singleForm;

	private FragmentActivity currentActivity;
	private String formTitle;

    private static final String SCREEN_TYPE = "cFrmSc";
	private AUL_ElementManager element_manager = AUL_ElementManager.getInstance();
	private Config onion;
	private int id = PluginMgr.getInstance().getLayoutId();
    RelativeLayout rootView;

	/** Returns the screen type identifier */
    public static String getScreenType() {
        return(SCREEN_TYPE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(currentActivity);
		return view;
	}

	@Override
	public View createView(FragmentActivity activity) {
		// formTitle must be read here because fillFormArray passes it into the AUL_Form
		// constructor.
		onion = super.getConfig();
		formTitle = onion.stringForKey("t");

		// ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard opens,
		// so the form layout stays fixed.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		rootView = new RelativeLayout(activity);

		// The fixed id 100 is what AUL_Form receives as its root view id in fillFormArray.
		rootView.setId(100);
		int col = ConfigMgr.getInstance().getColourBackground();
        // A configured background of 0 falls back to opaque black.
        if (col ==0) col = Color.BLACK;
		rootView.setBackgroundColor(col);
		rootView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		final ProgressBar spinner = new ProgressBar(activity,null,android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootView.addView(spinner, l);
		final FragmentActivity uiActivity = activity;

		// Build the form content, then replace the spinner with it
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NonFocusingScrollView scrollView = new NonFocusingScrollView(uiActivity);

				scrollView.addView(fillFormArray(uiActivity));

				rootView.addView(scrollView);

				rootView.removeView(spinner);
			}
		});

		return rootView;
    }
	
	private LinearLayout fillFormArray(FragmentActivity activity){
		Config onion = getConfig();
		ConfigArray SectionOnions = onion.configForKey("cFrmCfg").arrayForKey("sections");
    	
    	LinearLayout lay_elements = new LinearLayout(activity);
    	lay_elements.setOrientation(LinearLayout.VERTICAL);
    	lay_elements.setLayoutParams(new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    	
    	singleForm = new AUL_Form(formTitle, rootView.getId(), onion);
    	
    	// Each entry in "sections" becomes one full-width, wrap-height child of the vertical
    	// column, in config order.
    	for(int i = 0; i < SectionOnions.length(); i++){
    		Config currentOnion = SectionOnions.getConfigAtIndex(i);
    		
    		LinearLayout.LayoutParams elementParams = 
    				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		
    		String child_type = currentOnion.stringForKey(AUL_BaseFormObject.getElementType());

    		AUL_BaseFormObject element;
    		
    		// No element type means a standard section
    		if (child_type.length() == 0){
    			element = new AUL_StandardSection(activity, currentOnion, singleForm);
    		} else {
    			element = element_manager.getElement(activity, currentOnion, singleForm);
    		}
    		
    		// For an element that was made, only SECTION_ELEMENT types join singleForm; other
    		// types are shown but not registered.
    		if (element != null){
    			element.setLayoutParams(elementParams);
    			lay_elements.addView(element);
    			if (element.getFormType() == AUL_BaseFormObject.ElementType.SECTION_ELEMENT){ //check section
    				singleForm.putFormObject(element);
    			}
    		} else {
    			// When neither path yields an element, the manager's placeholder is shown instead,
    			// and it is registered if it reports a section or page type.
    			element = AUL_ElementManager.getInstance().getMissingElement(activity, currentOnion, singleForm);
    			lay_elements.addView(element);	
    			if (element.getFormType() == AUL_BaseFormObject.ElementType.SECTION_ELEMENT 
    					|| element.getFormType() == AUL_BaseFormObject.ElementType.PAGE_ELEMENT){ //check section
    				singleForm.putFormObject(element);
    			}
    		}
    	}
    	
		return lay_elements;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
