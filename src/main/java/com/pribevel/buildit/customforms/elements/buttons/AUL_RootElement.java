/*
 * Drill-down form row. While the label row is built, it also builds a vertical layout of child
 * sections from the config's "sections" array and records them in childElements. Each tap detaches
 * that same layout from its last parent and wraps it in a new NonFocusingScrollView with the
 * configured background. It then shows the result in an AlertDialog titled with the row's title.
 * Since the views are reused, not rebuilt, the dialog reflects their current state.
 */
package com.pribevel.buildit.customforms.elements.buttons;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.controls.NonFocusingScrollView;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.customforms.managers.AUL_Form;

import java.util.ArrayList;

/**
 * Row with its title and a forward arrow. Its own "sections" are built with the row, the way
 * BI_CustomForm builds the form's sections, and a tap shows them in a dialog. They keep what was
 * entered between openings.
 */
public class AUL_RootElement extends AUL_LabelElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QRootElement";
    /**
     * Config key that buildSections reads for the child section entries.
     */
    private static final String ROOT_ELEMENT_SECTIONS = "sections";

    // No initializers: the base constructor sets these through createSectionView.
    private LinearLayout sectionsLayout;
    /**
     * Java runs field initializers after the super constructor returns, so an initializer here
     * would replace the list that buildSections filled during it.
     */
    private ArrayList<AUL_BaseFormObject> childElements;

    public AUL_RootElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        // A tap anywhere on the row opens the dialog.
        rootFrameLayout.setOnClickListener(this);

        // The label's bold title row, with the mark at its right.
        super.createSectionView(rootFrameLayout);

        ImageView arrowRight = new ImageView(currentActivity);
        // Set as the background, so under WRAP_CONTENT the arrow takes the drawable's own size.
        arrowRight.setBackgroundResource(R.drawable.forward_arrow);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowRight.setLayoutParams(arrowParams);

        rootFrameLayout.addView(arrowRight);

        // Builds the sections together with the row, so they exist before any tap.
        buildSections();
    }

    /**
     * One child per entry of "sections": a standard section when it has no type, else the element
     * the manager builds, else the missing-element row.
     */
    private void buildSections() {
        sectionsLayout = new LinearLayout(currentActivity);
        sectionsLayout.setOrientation(LinearLayout.VERTICAL);
        sectionsLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Created before the config check, so with no "sections" key the list is empty rather than
        // null, and a tap shows an empty dialog.
        childElements = new ArrayList<AUL_BaseFormObject>();

        ConfigArray sectionOnions = getConfig().arrayForKey(ROOT_ELEMENT_SECTIONS);
        if (sectionOnions == null) {
            return;
        }
        for (int i = 0; i < sectionOnions.length(); i++) {
            Config currentOnion = sectionOnions.getConfigAtIndex(i);

            AUL_BaseFormObject section;
            // An empty type value means a plain standard section. Any other value goes to the
            // element manager, which falls back to the missing-element row when it returns null.
            // So every entry adds exactly one child.
            if (currentOnion.stringForKey(AUL_BaseFormObject.getElementType()).length() == 0) {
                section = new AUL_StandardSection(currentActivity, currentOnion, getParentForm());
            } else {
                section = getElementManager().getElement(currentActivity, currentOnion, getParentForm());
                if (section == null) {
                    section = getElementManager().getMissingElement(currentActivity, currentOnion, getParentForm());
                }
            }
            // Each child fills the width and wraps its height; the order in the config is the
            // order on screen.
            section.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            childElements.add(section);
            sectionsLayout.addView(section);
        }
    }

    public void onClick(View v) {
        // The same section views are shown each time, so they are taken off the last dialog first.
        if (sectionsLayout.getParent() != null) {
            ((ViewGroup) sectionsLayout.getParent()).removeView(sectionsLayout);
        }
        // A new scroll view per opening; only sectionsLayout and its children are reused.
        NonFocusingScrollView scrollView = new NonFocusingScrollView(currentActivity);
        int col = ConfigMgr.getInstance().getColourBackground();
        // A configured background of 0 (fully transparent) is replaced by opaque black, as on the form.
        if (col == 0) col = Color.BLACK;
        scrollView.setBackgroundColor(col);
        // addView would throw for a view that still had a parent, which is why the detach at the
        // top of this method must come first.
        scrollView.addView(sectionsLayout);

        // The OK button has no listener, so it only closes the dialog; nothing is read back from
        // the sections here.
        new AlertDialog.Builder(currentActivity)
                .setTitle(getEntryTitle())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The live list of child sections in config order; empty when there is no "sections" array.
     */
    public ArrayList<AUL_BaseFormObject> getChildElements() {
        return childElements;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
