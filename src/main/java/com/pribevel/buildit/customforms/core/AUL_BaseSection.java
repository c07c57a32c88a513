/*
 * Abstract base for form sections that contain other form objects. The constructor creates a
 * RelativeLayout root, adds it, and then has the subclass fill it through createSectionView. A
 * static search walks nested sections depth-first to find the first object of an exact class.
 */
package com.pribevel.buildit.customforms.core;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.managers.AUL_Form;

import java.util.ArrayList;

public abstract class AUL_BaseSection extends AUL_BaseFormObject {

    protected static final ElementType FORM_TYPE = ElementType.SECTION_ELEMENT;
    protected static final String TITLE = "title";
    protected static final String TYPE = "type";

    protected FragmentActivity currentActivity = null;
    protected ArrayList<AUL_BaseFormObject> subElements;
    protected RelativeLayout rootFrameLayout;

    public AUL_BaseSection(Context context, Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);
        currentActivity = (FragmentActivity)context;
        // The list starts empty; subclasses fill it, and the tree search reads it.
        subElements = new ArrayList<AUL_BaseFormObject>();

        rootFrameLayout = setupRootLayout();
        addView(rootFrameLayout);

        // This call runs before any subclass constructor body or field initializer, so an override
        // must not depend on fields the subclass sets itself.
        createSectionView(rootFrameLayout);
    }

    private RelativeLayout setupRootLayout() {
        RelativeLayout layout = new RelativeLayout(currentActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return layout;
    }

    public ArrayList<AUL_BaseFormObject> getSubElements() {
        return subElements;
    }

    public static AUL_BaseFormObject findBaseFormObjectInSubElementTree(ArrayList<AUL_BaseFormObject> objects, Class objectToSearch) {
        return searchTreeLevelForObject(objects, objectToSearch);
    }

    // Depth-first search for the first object of exactly the given class
    private static AUL_BaseFormObject searchTreeLevelForObject(ArrayList<AUL_BaseFormObject> objects, Class objectToSearch) {
        for (AUL_BaseFormObject checkObject : objects) {
            // The match is on exact class, so subclasses of the target class are skipped.
            if (checkObject.getClass() == objectToSearch)
                return checkObject;
            else if (checkObject instanceof AUL_BaseSection) {
                // Example: searching [A, S{B}] for B checks A, then S, which is not B but is a
                // section, so the search descends into S and returns B. Sections are checked
                // themselves before their children.
                checkObject = searchTreeLevelForObject(((AUL_BaseSection) checkObject).getSubElements(), objectToSearch);
                if (checkObject != null)
                    return checkObject;
            }
        }
        // Returns null when no match exists at any depth, including for an empty list.
        return null;
    }

    public ElementType getFormType() {
        return FORM_TYPE;
    }


    public abstract void createSectionView(RelativeLayout rootFrameLayout);

}
