/*
 * Builds a plain-text e-mail body from a form's objects. addStandardFieldsToStringBuilder walks
 * the top-level list and passes each standard or select section to processSection. processSection
 * appends one line per recognised sub-element, padding labels to 30 characters so that values line
 * up in a column. Root elements recurse back into addStandardFieldsToStringBuilder with their
 * children, so nested content appears inline under an upper-cased heading. Objects of any other
 * class are skipped.
 */
package com.pribevel.buildit.customforms.managers;

import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.customforms.elements.datetime.AUL_DateTimeInlineElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_DecimalElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_MultilineElement;
import com.pribevel.buildit.customforms.elements.sections.AUL_SelectSection;
import com.pribevel.buildit.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.customforms.elements.selection.AUL_RadioElement;
import com.pribevel.buildit.customforms.elements.selection.AUL_SelectItemElement;
import com.pribevel.buildit.customforms.elements.text.AUL_TextElement;

import java.util.ArrayList;

public class AUL_EmailFunctionManager {
	
	/**
	 * Appended after a select item's label only when the item is activated; an unselected item
	 * ends with just its padded label.
	 */
	private static String SELECTION_YES = "Yes";
	private static String SELECTION_NO = "";

	private static int SECTION_TYPE_STANDARD = 1;
	private static int SECTION_TYPE_SELECT = 2;
	
	public static StringBuilder addStandardFieldsToStringBuilder(StringBuilder emailBuilder, ArrayList<AUL_BaseFormObject> formElements) {
		
		// loop through all view controllers in memory
		// the formElements will either be Section Controls or Element Controls
		for (AUL_BaseFormObject element : formElements)
		{

				
			// Exact class match: a subclass of AUL_StandardSection or AUL_SelectSection falls
			// through both branches and adds nothing.
			if (element.getClass() == AUL_StandardSection.class)
			{
				
				AUL_StandardSection standardSection = (AUL_StandardSection) element;

				
					emailBuilder = processSection(standardSection, emailBuilder);
					// Standard sections are followed by an extra blank line; select sections are
					// not.
					emailBuilder.append("\n");

				

			} else if (element.getClass() == AUL_SelectSection.class) {
				
				AUL_SelectSection selectSection = (AUL_SelectSection) element;
				
					emailBuilder = processSection(selectSection, emailBuilder);
				
				

				
			}			
			
		}
		
		return emailBuilder;

	}

	
	
	/*
	 * StringBuilder processSection
	 * 
	 * Manages the detail of each form type and their associated elements
	 */
	private static StringBuilder processSection(AUL_BaseSection section, StringBuilder emailBuilder) {
		
		// Stays 0 for a section that is neither of the two classes.
		int sectionType = 0;
		
		if (section.getClass() == AUL_StandardSection.class) {
			sectionType = SECTION_TYPE_STANDARD;
		} else if (section.getClass() == AUL_SelectSection.class) {
			sectionType = SECTION_TYPE_SELECT;
		}
		
		if (section.getClass() == AUL_StandardSection.class) {
			
		} else if (section.getClass() == AUL_SelectSection.class) {

			
		}
		
		/*
		 * Get the sub elements (array list AUL_BaseFormObject)
		 * and loop through them; rendering each
		 */
		for (AUL_BaseFormObject element : section.getSubElements()) {

			/*
			 * Process each element
			 */
			if (element instanceof AUL_EntryElement) {
				

				// This branch uses instanceof, unlike the exact class checks below, so any
				// subclass of AUL_EntryElement is formatted here, ahead of the later branches.
				emailBuilder.append( AUL_EmailFunctionManager.formatAUL_EntryElement(sectionType, (AUL_EntryElement) element) );
				
				
			} else if (element.getClass() == AUL_MultilineElement.class) {
				
				emailBuilder.append( AUL_EmailFunctionManager.formatAUL_MultilineElement(sectionType, (AUL_MultilineElement) element) );
				
			} else if (element.getClass() == AUL_DateTimeInlineElement.class) {
				
				emailBuilder.append( AUL_EmailFunctionManager.formatAUL_DateTimeInlineElement(sectionType, (AUL_DateTimeInlineElement) element) );
				
			} else if (element.getClass() == AUL_RadioElement.class) {

				emailBuilder.append( AUL_EmailFunctionManager.formatAUL_RadioElement(sectionType, (AUL_RadioElement) element) );
				
			} else if (element.getClass() == AUL_SelectItemElement.class) {
				
				// For example, an item titled "Tea" gives "Tea" plus 27 spaces, then " Yes" when
				// activated, then a newline.
				emailBuilder.append(getStringSpace(element.getEntryTitle())).append(" ");
				
				if ( ((AUL_SelectItemElement) element).isActivated() ) {
					emailBuilder.append(SELECTION_YES);
				} 

				emailBuilder.append("\n");
				
			} else if (element.getClass() == AUL_RootElement.class) {
				
				
				// The root element's title is upper-cased and written between line breaks as a
				// heading; the title must be non-null.
				emailBuilder.append(" \n").append(element.getEntryTitle().toUpperCase()).append(" \n");
				
				// The child list is handled like a top-level form, so only sections among the
				// children produce output.
				emailBuilder = addStandardFieldsToStringBuilder(emailBuilder, ((AUL_RootElement) element).getChildElements());
				
			} else if (element.getClass() == AUL_TextElement.class) {
			
				// Padding an empty string gives 30 spaces, which indents the text element's
				// displayed text to the value column.
				emailBuilder.append("\n").append(getStringSpace("")).append( ((AUL_TextElement) element).getTextTitle().getText().toString()).append(" \n");
				
				
			} else if (element.getClass() == AUL_LabelElement.class) {
				
				emailBuilder.append(((AUL_LabelElement) element).getTextTitle().getText().toString()).append(" \n");

			} else if (element.getClass() == AUL_DecimalElement.class) {

				emailBuilder.append( AUL_EmailFunctionManager.formatAUL_DecimalElement(sectionType, (AUL_DecimalElement) element) );
				
			}

		}

		return emailBuilder;

	}
	
	public static String formatAUL_EntryElement(int sectionType, AUL_EntryElement element) {

		// The title is padded to 30 characters plus one space, so values start at column 31; a
		// title longer than 30 characters pushes its value further right.
		return (getStringSpace(element.getTextTitle().getText().toString()) + " " + element.getDataEntry().getText().toString() + "\n");
	
	}
	
	public static String formatAUL_DecimalElement(int sectionType, AUL_DecimalElement element) {

		String qty = element.getDataEntry().getText().toString();
		// An empty entry is written as "0"; for example, a title "Qty" with no input gives "Qty"
		// padded to 30, then " 0".
		if (qty == null || qty.equals("")) {
			qty = "0";
		}

		return (getStringSpace(element.getTextTitle().getText().toString()) + " " + qty + "\n");
		
	}

	public static String formatAUL_MultilineElement(int sectionType, AUL_MultilineElement element) {
		
		String returnString = "";
		
		// The multiline title goes on its own unpadded line and is left out when empty; the
		// entered text follows on the next line.
		if (element.getEntryTitle().length() > 0) {
			returnString += element.getEntryTitle() + "\n";
		}
		returnString += element.getDataEntry().getText();
		
		returnString += "\n";

		return (returnString);
		
	}

	public static String formatAUL_DateTimeInlineElement(int sectionType, AUL_DateTimeInlineElement element) {

		return (getStringSpace(element.getTextTitle().getText().toString()) + " " + element.getDataEntry().getText().toString() + "\n");
		
	}

	public static String formatAUL_RadioElement(int sectionType, AUL_RadioElement element) {
		
		String returnString = "";

		// -1 means nothing is selected, and then the radio element produces no line; otherwise the
		// selected index picks the label from getRadioItems.
		if ( element.getSelectedIndex() != -1 ) {

			returnString = getStringSpace( element.getEntryTitle() ) + " " + element.getRadioItems()[ element.getSelectedIndex() ] + "\n";

		}

		return returnString;
		
		
	}
	
	/*
	 * String getStringSpace
	 * 
	 * Append spaces to a string to make a uniform length.
	 * This enables the alignment of data on reports
	 */
	private static String getStringSpace(String originalString) {
		
		// Note: The original string should be non-null
		
		String returnString = originalString;
		
		// Strings already 30 or more characters long are returned unchanged, not trimmed. A null
		// argument throws NullPointerException here.
		while (returnString.length() < 30) {
			returnString += " ";
		}
		
		return returnString;

	}

}
