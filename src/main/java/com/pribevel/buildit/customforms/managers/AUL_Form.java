/*
 * Container for one form: its name, a layout value, its config and the ordered list of form
 * objects added through putFormObject. getFormElements returns the live list, so changes a caller
 * makes to it change the form.
 */
package com.pribevel.buildit.customforms.managers;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;

import java.util.ArrayList;

public class AUL_Form
{
	private ArrayList<AUL_BaseFormObject> formElements;
	private Config onion;
	private String formName;
	private int rootViewLayout;
	
	public AUL_Form(String formName, int rootViewLayout, Config onion) {
		formElements = new ArrayList<AUL_BaseFormObject>();
		this.formName = formName;
		this.rootViewLayout = rootViewLayout;
		this.onion = onion;
	}
	
	public void putFormObject(AUL_BaseFormObject baseFormObject) {
		// Keeps insertion order, which the e-mail body builder follows; duplicates and nulls are
		// accepted.
		formElements.add(baseFormObject);
	}
	
	public ArrayList<AUL_BaseFormObject> getFormElements() {
		return this.formElements;
	}

	public String getFormName() {
		return this.formName;
	}

	public Config getOnion() {
		return this.onion;
	}

	public int getRootViewLayout() {
		return rootViewLayout;
	}
	

}
