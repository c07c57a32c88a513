/*
 * Static layout constants shared by form elements. Control height and paddings are defined in dp
 * and converted to pixels using the given context's display metrics. The font size is returned
 * unconverted, because callers pass it with TypedValue.COMPLEX_UNIT_SP.
 */
package com.pribevel.buildit.customforms.managers;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class AUL_FormManager {

	private static final int STANDARD_LAYOUT_PADDING = 10;
	private static final int STANDARD_LAYOUT_SECTION_PADDING = 10;
	
	private static final float STANDARD_CONTROL_HEIGHT = 60; // height in dips
	private static final float STANDARD_FONT_SIZE = 16;
	
	private static final int STANDARD_HEADING_COLOUR = Color.BLACK;
	
	public static float getStandardControlHeight(Context context) {
		
		// For example, on a screen with display density 2.0, 60dp becomes 120 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_CONTROL_HEIGHT, context.getResources().getDisplayMetrics());
		
	}
	
	public static float getStandardLayoutPadding(Context context) {
		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_LAYOUT_PADDING, context.getResources().getDisplayMetrics());
		
	}
	
	public static float getStandardLayoutSectionPadding(Context context) {
		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_LAYOUT_SECTION_PADDING, context.getResources().getDisplayMetrics());
		
	}
	
	public static int getStandardHeadingColour() {
		
		return STANDARD_HEADING_COLOUR;
		
	}
	
	public static float getStandardFontSize() {
		
		return STANDARD_FONT_SIZE;
		
	}

}
