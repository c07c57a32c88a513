package com.pribevel.buildit.customforms.managers;

import android.content.Context;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.elements.buttons.AUL_ButtonElement;
import com.pribevel.buildit.customforms.elements.buttons.AUL_EmailFormContentsButtonElement;
import com.pribevel.buildit.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.customforms.elements.datetime.AUL_DateTimeInlineElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_DecimalElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormCCAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormFromAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormFromNameEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormToAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_MultilineElement;
import com.pribevel.buildit.customforms.elements.other.AUL_MissingElement;
import com.pribevel.buildit.customforms.elements.sections.AUL_SelectSection;
import com.pribevel.buildit.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.customforms.elements.selection.AUL_RadioElement;
import com.pribevel.buildit.customforms.elements.selection.AUL_SelectItemElement;
import com.pribevel.buildit.customforms.elements.text.AUL_EmptyListElement;
import com.pribevel.buildit.customforms.elements.text.AUL_TextElement;
import com.pribevel.buildit.utils.AUL_Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Singleton registry mapping each element's type string to its class, plus a factory that builds
 * elements from config by reflection.
 */
public class AUL_ElementManager {

	private HashMap<String, Class<?>> elementMap; // list of all elements - used to create elements when
														// loading a form from JSON
    private static final AUL_ElementManager INSTANCE = new AUL_ElementManager(); // Singleton
    
    private AUL_ElementManager() { // private constructor
        
    	// INSTANCE is still null while the static initializer runs this constructor, so only that
    	// first call passes; any later reflective call throws.
    	if (INSTANCE != null) { // Exists only to defeat instantiation.
            throw new IllegalStateException();
        }
    	
    	buildElementsList();
    	
    }

	/**
	 * Rebuilds the map from scratch. Every listed class must declare its own static
	 * getElementType.
	 */
	public void buildElementsList() {
		
		// put all element classes into a fixed size array
		Class<?> []coreElementsList = {
				
				AUL_EntryElement.class,
				AUL_EmailFormFromAddressEntryElement.class,
				AUL_EmailFormToAddressEntryElement.class,
				AUL_EmailFormCCAddressEntryElement.class,
				AUL_EmailFormFromNameEntryElement.class,
				AUL_ButtonElement.class,
				AUL_EmailFormContentsButtonElement.class,
				AUL_RootElement.class,
				AUL_DateTimeInlineElement.class,
				AUL_RadioElement.class,
				AUL_SelectItemElement.class,
				AUL_TextElement.class,
				AUL_EmptyListElement.class,
				AUL_MultilineElement.class,
				AUL_LabelElement.class,
				AUL_DecimalElement.class,
				AUL_StandardSection.class,
				AUL_SelectSection.class,
				AUL_MissingElement.class
				
		};
		
		elementMap = new HashMap<String, Class<?>>();
		
		// convert the array to an array list
		ArrayList<Class<?>> elementsList = new ArrayList<Class<?>>(Arrays.asList(coreElementsList));
		
		// using reflection iterate over the list of elements passed and map type of element to
		// controller implementing that type

		for (int i=0; i < elementsList.size(); i++) {
			// get the element type from the static getElementType method of the element class
			// through reflection, without instantiating the element
			
			String type = "";
			
			try {
				// getDeclaredMethod sees only methods declared on that exact class, so a
				// getElementType inherited from a superclass is not found. invoke(null) works
				// because the method is static.
				Method method = elementsList.get(i).getDeclaredMethod("getElementType");
				type = (String) method.invoke(null);
			}
			catch (Exception e) {
				// On failure, type keeps its initial value and the class is still stored under
				// that key; a later failure overwrites an earlier one.
				AUL_Log.e("AUL_ElementManager","Could not find method getElementType for element " + elementsList.get(i).getName(), e);
			}
			
			// put key and class into elementMap
			elementMap.put(type, elementsList.get(i));
			
		}


	}

	/**
	 * Return the class implementing the type passed
	 * @param type - element type
	 * @return element class
	 */
	public Class<?> typeLookup(String type) {
		// Returns null for a type that was never registered.
		return elementMap.get(type);
	}
	
	/**
	 * Factory implementation - pass the config for a component and create
	 * the element.
	 * @param context
	 * @param onion
	 * @param parentForm
	 * @return the element, or null if the type is unknown or missing
	 */
	public AUL_BaseFormObject getElement(Context context, Config onion, AUL_Form parentForm) {
		
		// The config's "type" value must match a getElementType string.
		final String elementType = onion.stringForKey("type");
		
		Class<?> elementClass = null;
		
		Object element = null;
		
		try {
			
			// execute code to instantiate a new object (element) passing
			// the relevant type
			elementClass = typeLookup(elementType);
			
			// An unknown type and the missing-element type both give null here; getMissingElement
			// builds that placeholder explicitly.
			if (elementClass == null || elementClass == AUL_MissingElement.class) {
				return null;
			}
			
			// Every registered class needs a constructor taking exactly (Context, Config,
			// AUL_Form).
			Constructor<?> ctr = elementClass.getDeclaredConstructor(Context.class, Config.class, AUL_Form.class);
			element = ctr.newInstance(context, onion, parentForm);
			
			
		} catch (InvocationTargetException e) {
			// This wraps any exception thrown inside the element's constructor. In every caught
			// case element stays null and the method returns null.
			AUL_Log.e("AUL_ElementManager", "Error while trying to get constructor of element " + elementClass.getName(), e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// setConfig runs after construction, so during its constructor the element sees the config
		// only through its parameter.
		if (element != null) {
			((AUL_BaseFormObject) element).setConfig(onion);
		}
		
		return (AUL_BaseFormObject) element;
	}
	
	/**
	 * Builds the placeholder whatever the config's type is. Returns null if construction fails.
	 */
	public AUL_BaseFormObject getMissingElement(Context context, Config onion, AUL_Form parentForm) {
		
		Class<?> elementClass = null;
		
		Object element = null;
		
		try {
			
			// execute code to instantiate a new object (element) passing
			// the relevant type
			elementClass = AUL_MissingElement.class;
			
			if (elementClass == null) {
				return null;
			}
			
			Constructor<?> ctr = elementClass.getDeclaredConstructor(Context.class, Config.class, AUL_Form.class);
			element = ctr.newInstance(context, onion, parentForm);
			
			
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if (element != null) {
			((AUL_BaseFormObject) element).setConfig(onion);
		}
		
		return (AUL_BaseFormObject) element;
	}
	
	/**
	 * Eager singleton, created when the class loads.
	 */
	public static AUL_ElementManager getInstance()
    {
        return INSTANCE;
    }
}
