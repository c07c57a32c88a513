/*
 * Base vertical layout for every form object. It holds the object's Config, its parent form, a
 * title read from that Config once at construction, and colour and shape settings for the
 * background. The static getAULBackground builds the rounded, grey-bordered drawable for one of
 * four positions, so stacked elements can share a continuous outline. Subclasses take the form
 * type from getFormType.
 */
package com.pribevel.buildit.customforms.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.managers.AUL_ElementManager;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

import org.apache.commons.lang3.StringEscapeUtils;

public class AUL_BaseFormObject extends LinearLayout {
    private static final int ELEMENT_BACKGROUND_CORNER_RADIUS = 15;
    private static final int ELEMENT_BACKGROUND_LAYOUT_BORDER = 1;
    private static final String ENTRY_ELEMENT_TITLE = "title";
    private static final String ELEMENT_TYPE = "type";

    protected static final ElementType FORM_TYPE = ElementType.ROOT_ELEMENT;

    private int elementBackgroundColor;

    public enum ElementBackgroundType {TOP_ROUNDED, MIDDLE, BOTTOM_ROUNDED, FULL_ROUNDED}

    ;

    public enum ElementType {ROOT_ELEMENT, SECTION_ELEMENT, PAGE_ELEMENT}

    ;

    private Config onion = null;
    private String entryTitle = null;
    protected int standardPadding;

    private AUL_Form parentForm;
    private AUL_ElementManager element_manager = AUL_ElementManager.getInstance();
    private ElementBackgroundType elementBackgroundType = null;

    public AUL_BaseFormObject(Context context, Config onion, AUL_Form parentForm) {
        super(context);
        this.onion = onion;
        this.parentForm = parentForm;
        // The title is read only here, so a later setConfig does not change what getEntryTitle
        // returns.
        entryTitle = onion.stringForKey(ENTRY_ELEMENT_TITLE);
        // The padding is truncated to an int, for example 12.8 becomes 12.
        standardPadding = (int) AUL_FormManager.getStandardLayoutPadding(getContext());
    }

    /**
     * Passing a null backgroundType throws NullPointerException at the enum switch.
     */
    protected static GradientDrawable getAULBackground(ElementBackgroundType backgroundType, int backgroundColour) {
        GradientDrawable drawable = new GradientDrawable();
        float r = ELEMENT_BACKGROUND_CORNER_RADIUS;

        switch (backgroundType) {
            case TOP_ROUNDED:
                // GradientDrawable takes x and y radius pairs in the order top-left, top-right,
                // bottom-right, bottom-left, so this rounds only the top two corners with radius
                // 15.
                drawable.setCornerRadii(new float[]{r, r, r, r, 0.0f, 0.0f, 0.0f, 0.0f});
                break;
            case MIDDLE:
                drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                break;
            case BOTTOM_ROUNDED:
                drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, r, r, r, r});
                break;
            case FULL_ROUNDED:
                drawable.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
                break;
        }

        drawable.setColor(backgroundColour);
        // Every variant gets a 1 px grey border.
        drawable.setStroke(ELEMENT_BACKGROUND_LAYOUT_BORDER, Color.GRAY);

        return drawable;
    }

    public void setConfig(Config onion) {
        this.onion = onion;
    }

    public Config getConfig() {
        return onion;
    }

    public AUL_ElementManager getElementManager() {
        return element_manager;
    }

    /**
     * Java escape sequences are turned back into characters, so a stored backslash-n becomes a
     * real line break.
     */
    public String getEntryTitle() {
        return StringEscapeUtils.unescapeJava(entryTitle);
    }

    /**
     * This is 0, which is fully transparent, until setElementBackgroundColor is called.
     */
    public int getElementBackgroundColor() {
        return elementBackgroundColor;
    }

    public void setElementBackgroundColor(int elementBackgroundColor) {
        this.elementBackgroundColor = elementBackgroundColor;
    }

    public ElementBackgroundType getElementBackgroundType() {
        return elementBackgroundType;
    }

    public void setElementBackgroundType(ElementBackgroundType elementBackgroundType) {
        this.elementBackgroundType = elementBackgroundType;
    }

    public ElementType getFormType() {
        return FORM_TYPE;
    }

    public AUL_Form getParentForm() {
        return parentForm;
    }

    /**
     * This returns the key name "type", not the type of any element.
     */
    public static String getElementType() {
        return ELEMENT_TYPE;
    }

}
