/*
 * Base for form rows that read their entry settings from a Config and build their widgets inside
 * one padded RelativeLayout. The constructor stores each entry setting as a raw string and applies
 * the table-row colour. It then creates the root, adds it to this element and passes it to the
 * subclass's createSectionView. Because that hook runs inside this constructor, a subclass's view
 * fields are already set when its own constructor body starts. The getters return the stored
 * strings unparsed, so each subclass interprets them itself.
 */
package com.pribevel.buildit.customforms.elements.entry;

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

public abstract class AUL_BaseEntryElement extends AUL_BaseElement  {

    private static final String TYPE = "type";
    private static final String ENTRY_ELEMENT_AUTOCAPITAL = "autocapitalizationType";
    private static final String ENTRY_ELEMENT_LABELING_POLICY = "labelingPolicy";
    private static final String ENTRY_ELEMENT_RETURN_KEY_TYPE = "returnKeyType";
    private static final String ENTRY_ELEMENT_CLEARS_ON_BEGIN_EDITING = "clearsOnBeginEditing";
    private static final String ENTRY_ELEMENT_SECURE_TEXT_ENTRY = "secureTextEntry";
    private static final String ENTRY_ELEMENT_HIDDEN_TOOLBAR = "hiddenToolbar";
    private static final String ENTRY_ELEMENT_AUTOCORRECTION_TYPE = "autocorrectionType";
    private static final String ENTRY_ELEMENT_ENABLE_RETURN_KEY_AUTO = "enablesReturnKeyAutomatically";
    private static final String ENTRY_ELEMENT_KEYBOARD_TYPE = "keyboardType";
    private static final String AUTOCAPITAL_SENTENCES = "Sentences";
    private static final String LABELING_POLICY_TRIM_TITLE = "trimTitle";
    private static final String RETURN_KEY_TYPE_DEFAULT = "Default";

    protected static final String ELEMENT_KEYBOARD_TYPE_PHONEPAD = "PhonePad";
    protected static final String ELEMENT_KEYBOARD_TYPE_EMAIL_ADDRESS = "EmailAddress";

    private String entryAutoCapital;
    private String entryLabelingPolicy;
    private String entryReturnKeyType;
    private String entryClearsOnBeginEditing;
    private String entrySecureTextEntry;
    private String entryHiddenToolbar;
    private String entryAutoCorrectionType;
    private String entryEnablesReturnKeyAuto;
    private String entryKeyboardType;
    private String entryElementPlaceholder;
    private static final String ENTRY_ELEMENT_PLACEHOLDER = "placeholder";

    private RelativeLayout rootFrameLayout;

    public FragmentActivity currentActivity;


    public AUL_BaseEntryElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);

        // The context passed in must be a FragmentActivity; any other Context makes this cast
        // throw ClassCastException.
        currentActivity = (FragmentActivity) context;

        // Each value is kept exactly as the config returns it for its key, with no default or
        // parsing applied here. The entry row, for example, compares the keyboard type against the
        // two protected constants above.
        entryAutoCapital = elementConfig.stringForKey(ENTRY_ELEMENT_AUTOCAPITAL);
        entryLabelingPolicy = elementConfig.stringForKey(ENTRY_ELEMENT_LABELING_POLICY);
        entryReturnKeyType =elementConfig.stringForKey(ENTRY_ELEMENT_RETURN_KEY_TYPE);
        entryClearsOnBeginEditing = elementConfig.stringForKey(ENTRY_ELEMENT_CLEARS_ON_BEGIN_EDITING);
        entrySecureTextEntry = elementConfig.stringForKey(ENTRY_ELEMENT_SECURE_TEXT_ENTRY);
        entryHiddenToolbar = elementConfig.stringForKey(ENTRY_ELEMENT_HIDDEN_TOOLBAR);
        entryAutoCorrectionType = elementConfig.stringForKey(ENTRY_ELEMENT_AUTOCORRECTION_TYPE);
        entryEnablesReturnKeyAuto = elementConfig.stringForKey(ENTRY_ELEMENT_ENABLE_RETURN_KEY_AUTO);
        entryKeyboardType = elementConfig.stringForKey(ENTRY_ELEMENT_KEYBOARD_TYPE);
        entryElementPlaceholder = elementConfig.stringForKey(ENTRY_ELEMENT_PLACEHOLDER);

        // Sets the colour that setElementBackgroundType later reads through
        // getElementBackgroundColor when it repaints the root.
        setElementBackgroundColor(ConfigMgr.getInstance().getColourTableRow());

        // The order matters here: the root must exist and be attached before createSectionView
        // fills it. A subclass's field initialisers run only after this constructor returns, so
        // giving a subclass view field an explicit initialiser, even = null, would overwrite what
        // createSectionView stored.
        rootFrameLayout = setupRootLayout();
        this.addView(rootFrameLayout);

        createSectionView(rootFrameLayout);
    }

    /**
     * Builds the row container at full width and content height, with weight 1 inside a
     * LinearLayout parent. It is at least the form manager's standard control height and is padded
     * by standardPadding on all four sides. This runs from the constructor before any subclass
     * field is initialised, so an override must not depend on those fields.
     */
    protected RelativeLayout setupRootLayout() {
        RelativeLayout rootFrameLayout = new RelativeLayout(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        rootFrameLayout.setLayoutParams(layoutParams);
        rootFrameLayout.setMinimumHeight((int) (AUL_FormManager.getStandardControlHeight(getContext())));
        rootFrameLayout.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);

        return rootFrameLayout;
    }

    /**
     * Calls the base version first, then replaces the root's background with the shape
     * getAULBackground returns for this position, filled with the current element colour. It needs
     * rootFrameLayout, which the constructor sets.
     */
    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        super.setElementBackgroundType(elementBackgroundType);

        rootFrameLayout.setBackgroundDrawable(getAULBackground(elementBackgroundType, getElementBackgroundColor()));
    }

    /**
     * Hook that the constructor calls once, passing the root that is already attached.
     * Implementations add their views to it and keep references to any views they need later.
     */
    public abstract void createSectionView(RelativeLayout rootFrameLayout);

    public String getEntryAutoCapital() {
        return entryAutoCapital;
    }

    public String getEntryLabelingPolicy() {
        return entryLabelingPolicy;
    }

    public String getEntryReturnKeyType() {
        return entryReturnKeyType;
    }

    public String getEntryClearsOnBeginEditing() {
        return entryClearsOnBeginEditing;
    }

    public String getEntrySecureTextEntry() {
        return entrySecureTextEntry;
    }

    public String getEntryHiddenToolbar() {
        return entryHiddenToolbar;
    }

    public String getEntryAutoCorrectionType() {
        return entryAutoCorrectionType;
    }

    public String getEntryEnablesReturnKeyAuto() {
        return entryEnablesReturnKeyAuto;
    }

    public String getEntryKeyboardType() {
        return entryKeyboardType;
    }

    public String getEntryElementPlaceholder() {
        return entryElementPlaceholder;
    }
}
