/*
 * Builds the on-screen view for one form section from its config: a vertical layout holding an
 * optional centred title and then one child view for each entry of the config's "elements" array,
 * created through the element manager. When the manager returns null for an entry, a
 * missing-element view takes its place, so entries keep their config order. After the children are
 * added, their backgrounds are set by position, the layout is attached to the supplied root, and
 * entry titles get a shared minimum width. createSectionView fills subElements, which both private
 * helpers then read, so they must run after it.
 */
package com.pribevel.buildit.customforms.sections;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class AUL_StandardSection extends AUL_BaseSection
{
    /**
     * ***************************************************************************************************
     * CLASS CONSTANTS
     * ***************************************************************************************************
     */

    private static final String       ELEMENT_TYPE = "QSection";

    /**
     *****************************************************************************************************
     * LOCAL STATE VARIABLES
     *****************************************************************************************************
     */

    private ArrayList<AUL_BaseFormObject> subElements;

    /**
     *****************************************************************************************************
     * CONSTRUCTORS
     *****************************************************************************************************
     */

    public AUL_StandardSection(Context context, Config config, AUL_Form parentForm)
    {
        super(context, config, parentForm);
    }

    /**
     *****************************************************************************************************
     * ABSTRACT METHOD IMPLEMENTATIONS
     *****************************************************************************************************
     */

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout)
    {
        // Standard android linear layout
        LinearLayout layout = new LinearLayout(currentActivity);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Give the layout parameters
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                         LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.setLayoutParams(params);

        int layoutPadding = (int)AUL_FormManager.getStandardLayoutPadding(getContext());
        layoutPadding = (int)AUL_FormManager.getStandardLayoutSectionPadding(getContext());
        // The section padding is applied on every side and is reused below as the title's padding,
        // so the title lines up with the section edges.
        layout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);

        // A section with an empty title gets no header view, and its first child sits directly at
        // the top.
        if( getEntryTitle().length() > 0 )
        {
            TextView titleTextView = new TextView(getContext());
            titleTextView.setText(getEntryTitle());
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleTextView.setTextSize(AUL_FormManager.getStandardFontSize());

            int color = ConfigMgr.getInstance().getColourTableRowText();
            // A colour int of 0 is fully transparent, so it is treated as "no colour configured"
            // and black is used instead.
            if(color == 0)
            {
                color = Color.BLACK;
            }
            titleTextView.setTextColor(color);

            titleTextView.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);

            ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextView.setLayoutParams(titleParams);

            layout.addView(titleTextView);
        }

        // The order of this array decides both the on-screen order of the children and which of
        // them are rounded at the top or bottom.
        ConfigArray subOnions = this.getConfig().arrayForKey("elements");
        subElements = new ArrayList<>();
        for(int i = 0; i< subOnions.length(); i++)
        {
            Config currentOnion = subOnions.getConfigAtIndex(i);

            // Page-type children are recorded in the parent form as well as being added to this
            // layout; other element types only become views here.
            AUL_BaseFormObject element = getElementManager().getElement( getContext(), currentOnion, getParentForm() );
            if( element != null )
            {
                subElements.add(element);
                layout.addView(element);

                if( element.getFormType() == AUL_BaseFormObject.ElementType.PAGE_ELEMENT )
                {
                    getParentForm().putFormObject( element );
                }
            }
            else
            {
                // The placeholder is added in the slot of the element that could not be created,
                // so the positional rounding below still counts it.
                element = getElementManager().getMissingElement(getContext(), currentOnion, getParentForm());
                subElements.add(element);
                layout.addView(element);

                if( element.getFormType() == AUL_BaseFormObject.ElementType.PAGE_ELEMENT )
                {
                    getParentForm().putFormObject( element );
                }
            }
        }

        // Go through and set background of first and last ones
        roundControls();

        // The layout is attached only after all children are in place and their backgrounds have
        // been chosen.
        rootFrameLayout.addView(layout);

        // Runs after the children are built because it reads their title texts to size the title
        // column.
        setTextIndents();
    }

    /**
     * Gives the children backgrounds by position so the section reads as one rounded block. For
     * example, four children get TOP_ROUNDED, MIDDLE, MIDDLE and BOTTOM_ROUNDED, a single child
     * gets FULL_ROUNDED, and an empty section is left unchanged.
     */
    private void roundControls()
    {
        if(subElements.size() == 1 )
        {
            subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.FULL_ROUNDED);
        }
        else if(subElements.size() == 2)
        {
            // With exactly two children there is no middle row, so the first is rounded at the top
            // and the second at the bottom.
            subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
            subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
        }
        else if(subElements.size() > 2)
        {
            subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
            for(int i = 1; i < subElements.size() -1; i++)
            {
                // If not last or first control then set as a full non rounded background colour
                subElements.get(i).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.MIDDLE);
            }
            subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
        }
    }

    /**
     * Aligns the input parts of the entry elements by giving every entry title the same minimum
     * width in ems. Only entry elements are measured and changed; other children keep their own
     * layout.
     */
    private void setTextIndents()
    {
        LinkedList<AUL_EntryElement> elems = new LinkedList<>();

        int longest = 0;
        for( AUL_BaseFormObject o : subElements )
        {
            if( o instanceof AUL_EntryElement )
            {
                elems.add((AUL_EntryElement)o);
                // The length is counted in characters of the title text as it is currently set,
                // not in measured pixels.
                int currentLength = ((AUL_EntryElement) o).getTextTitle().getText().length();
                if(currentLength > longest) longest = currentLength;
            }
        }

        for( AUL_EntryElement e : elems )
        {
            // Integer division truncates, so for titles "Name" (4) and "Address" (7) the longest
            // length is 7 and every title gets a minimum width of 3 ems.
            int textMinWidth = longest/2;                               // Indent all titles to half the longest title length
            e.getTextTitle().setMinEms(textMinWidth);
        }
    }

    /**
     *****************************************************************************************************
     * PUBLIC METHOD IMPLEMENTATIONS
     *****************************************************************************************************
     */

    public static String getElementType()
    {
        // Returns the fixed "QSection" string from ELEMENT_TYPE. Because the method is static, the
        // type can be read without creating a section.
        return ELEMENT_TYPE;
    }
}
