/*
 * Base button row for forms. The constructor stores the row colour, builds a padded, centred
 * RelativeLayout that takes taps itself, adds it to the element, and fills it with the bold
 * centred title. setElementBackgroundType later gives that layout a two-state background: the
 * stored row colour normally and blue while pressed. So the colour must be stored, and the layout
 * must exist, before that method runs. Subclasses such as the email button only replace onClick.
 */
package com.pribevel.buildit.customforms.elements.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

/**
 * Row that shows its title centred as a button and turns blue while pressed. A tap does nothing
 * here; subclasses override onClick.
 */
public class AUL_ButtonElement extends AUL_BaseElement implements View.OnClickListener {

    /**
     * Type name returned by the static getElementType; subclasses declare their own constant and
     * static method, which hide this one rather than override it.
     */
    private static final String ELEMENT_TYPE = "QButtonElement";

    private RelativeLayout rootFrameLayout;
    private TextView textTitle;

    public AUL_ButtonElement(Context context, Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);

        // Stored before any background exists; setElementBackgroundType reads it back through
        // getElementBackgroundColor as the unpressed colour.
        setElementBackgroundColor(ConfigMgr.getInstance().getColourTableRow());

        rootFrameLayout = setupRootLayout();
        // Taps are taken on the inner layout, the same view that carries the pressed background,
        // so the press colour and the click belong to one view.
        rootFrameLayout.setOnClickListener(this);
        addView(rootFrameLayout);

        createSectionView(rootFrameLayout);
    }

    protected RelativeLayout setupRootLayout() {
        RelativeLayout layout = new RelativeLayout(currentActivity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The float height is cast to int, which truncates: 44.7 px becomes 44.
        layout.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));
        layout.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        textTitle = new TextView(currentActivity);
        textTitle.setText(getEntryTitle());
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setTypeface(null, Typeface.BOLD);
        // Size in sp, so it scales with the user's font-size setting.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        int textColor = ConfigMgr.getInstance().getColourTableRowText();
        // A configured colour of 0 counts as unset and falls back to black.
        if (textColor == 0) {
            textColor = Color.BLACK;
        }
        textTitle.setTextColor(textColor);
        textTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rootFrameLayout.addView(textTitle);
    }

    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        super.setElementBackgroundType(elementBackgroundType);

        // Both drawables come from getAULBackground with the same background type, so the two
        // states differ only in fill colour.
        GradientDrawable normalDrawable = getAULBackground(elementBackgroundType, getElementBackgroundColor());
        GradientDrawable pressedDrawable = getAULBackground(elementBackgroundType, Color.BLUE);

        // The pressed entry comes first, because the empty state set matches every state.
        StateListDrawable pressedBackground = new StateListDrawable();
        pressedBackground.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        pressedBackground.addState(new int[] {}, normalDrawable);

        // The state list swaps between the two drawables as the layout's pressed state changes.
        rootFrameLayout.setBackgroundDrawable(pressedBackground);
    }

    /**
     * Does nothing on this class; a tap still shows the pressed colour through the background.
     */
    @Override
    public void onClick(View v) {
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
