/*
 * Builds a section as a vertical LinearLayout with an optional centred title, followed directly by
 * one row per entry of the Config's "elements" array, with no scrolling container. Entries are
 * turned into elements by the element manager, or by its missing element when getElement returns
 * null, and are kept in subElements in array order. After filling, roundControls sets each row's
 * corner shape by position and setTextIndents gives entry-element titles a common minimum width.
 */
package com.pribevel.buildit.customforms.elements.sections;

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

public class AUL_StandardSection extends AUL_BaseSection {

	private static final String ELEMENT_TYPE = "QSection";

	public AUL_StandardSection(Context context, Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}

	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		LinearLayout layout = new LinearLayout(currentActivity);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1);
		layout.setLayoutParams(llParam);

		int customPadding = (int) AUL_FormManager.getStandardLayoutPadding(getContext());
		customPadding = (int) AUL_FormManager.getStandardLayoutSectionPadding(getContext());
		// Section padding is applied on all four sides and is also reused for the title.
		layout.setPadding(customPadding, customPadding, customPadding, customPadding);

		/////////////////////
		/// Create the section title.
		if (getEntryTitle().length() > 0) {
			// The title row is only made when getEntryTitle is non-empty; otherwise the first
			// element sits at the top.
			TextView titleTextView = new TextView(getContext());

			titleTextView.setText(getEntryTitle());
			titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			// setTextSize with a plain float uses sp units.
			titleTextView.setTextSize(AUL_FormManager.getStandardFontSize());
			int txtColour = ConfigMgr.getInstance().getColourTableRowText();
			// A colour of 0 from ConfigMgr falls back to black, which also turns a fully
			// transparent configured colour into black.
			if (txtColour == 0) {
				txtColour = Color.BLACK;
			}
			titleTextView.setTextColor(txtColour);
			titleTextView.setPadding(customPadding, customPadding, customPadding, customPadding);

			titleTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			layout.addView(titleTextView);
		}

		// Retrieve the sub elements
		ConfigArray subOnions = getConfig().arrayForKey("elements");

		// Iterate through all the elements and create them, adding
		// them to the section layout.

		subElements = new ArrayList<AUL_BaseFormObject>();
		for (int i = 0; i < subOnions.length(); ++i) {
			Config currentOnion = subOnions.getConfigAtIndex(i);

			AUL_BaseFormObject element = getElementManager().getElement(getContext(), currentOnion, getParentForm());

			if (element != null) {
				subElements.add(element);
				// Rows go straight into the section layout after the title, in array order.
				layout.addView(element);
			} else {
				// The fallback keeps one object in subElements and one view per config entry, so
				// indices line up with the "elements" array.
				element = getElementManager().getMissingElement(getContext(), currentOnion, getParentForm());
				subElements.add(element);
				layout.addView(element);
			}
		}

		// Runs after the loop because each row's shape depends on its position and the total
		// count.
		roundControls();

		rootFrameLayout.addView(layout);

		setTextIndents();

	}

	// ---------------------------------------------------------------------------
	//
	//  Loop through and handle rounding for each sub element.
	//
	// ---------------------------------------------------------------------------

	private void roundControls() {
		// Example: three rows get TOP_ROUNDED, MIDDLE, BOTTOM_ROUNDED; one row gets FULL_ROUNDED;
		// an empty list is left unchanged.
		if (subElements.size() == 1) {
			subElements.get(0).setElementBackgroundType(ElementBackgroundType.FULL_ROUNDED);
		} else if (subElements.size() == 2) {
			subElements.get(0).setElementBackgroundType(ElementBackgroundType.TOP_ROUNDED);
			subElements.get(subElements.size() - 1).setElementBackgroundType(ElementBackgroundType.BOTTOM_ROUNDED);
		} else if (subElements.size() > 2) {
			subElements.get(0).setElementBackgroundType(ElementBackgroundType.TOP_ROUNDED);
			for (int i = 1; i < subElements.size() - 1; ++i) {
				subElements.get(i).setElementBackgroundType(ElementBackgroundType.MIDDLE);
			}
			subElements.get(subElements.size() - 1).setElementBackgroundType(ElementBackgroundType.BOTTOM_ROUNDED);
		}
	}

	// ---------------------------------------------------------------------------
	//
	// Indent all the text so they all line up.
	//
	// ---------------------------------------------------------------------------
	private void setTextIndents() {
		LinkedList<AUL_EntryElement> entryElements = new LinkedList<AUL_EntryElement>();

		int longestTitleLength = 0;
		for (AUL_BaseFormObject obj : subElements) {
			if (obj instanceof AUL_EntryElement) {
				entryElements.add((AUL_EntryElement)obj);

				// The length is the title's character count, read from its TextView.
				int titleLength = ((AUL_EntryElement)obj).getTextTitle().getText().length();
				if (titleLength > longestTitleLength) {
					longestTitleLength = titleLength;
				}
			}
		}

		for (AUL_EntryElement el : entryElements) {
			// Integer division: a longest title of 9 characters gives setMinEms(4) for every entry
			// title, so they share one minimum width.
			el.getTextTitle().setMinEms(longestTitleLength / 2);
		}

	}

	// ---------------------------------------------------------------------------
	//
	// Return the string representation of this object type
	//
	// ---------------------------------------------------------------------------
	public static String getElementType() {
		// Returns "QSection", the type string for this section.
		return ELEMENT_TYPE;
	}

}
