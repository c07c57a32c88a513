/*
 * Date or time row. When the label row is built, a right-aligned value TextView is added beside
 * the title, and pickedValue starts at the current date and time. Each tap opens the picker for
 * the configured mode on pickedValue. The picker callback changes only its own fields of
 * pickedValue and writes the formatted result into the row, so the row shows no value until the
 * first pick.
 */
package com.pribevel.buildit.customforms.elements.datetime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

import java.util.Calendar;

/**
 * Row with a bold title and the chosen value. A tap opens a date picker, or a time picker when
 * the config's "mode" is "time", and the picked value is shown in the row.
 */
public class AUL_DateTimeInlineElement extends AUL_LabelElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QDateTimeInlineElement";
    private static final String DATE_TIME_ELEMENT_MODE = "mode";
    private static final String MODE_TIME = "time";

    // No initializers: the base constructor sets these through createSectionView.
    private TextView dataEntry;
    /**
     * Field initializers would run after the base constructor and overwrite what createSectionView
     * set there.
     */
    private Calendar pickedValue;

    public AUL_DateTimeInlineElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        rootFrameLayout.setOnClickListener(this);
        // Calendar.getInstance gives the current moment in the default time zone, so the first
        // picker opens on today or now.
        pickedValue = Calendar.getInstance();

        // The label's bold title row, with the value added at its right.
        super.createSectionView(rootFrameLayout);
        dataEntry = new TextView(currentActivity);
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        // Copies the title's current colour so title and value read alike.
        dataEntry.setTextColor(getTextTitle().getCurrentTextColor());
        dataEntry.setGravity(Gravity.RIGHT);
        dataEntry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout) getTextTitle().getParent()).addView(dataEntry);
    }

    public void onClick(View v) {
        // Exact, case-sensitive match: "time" opens the time picker, while a missing mode or any
        // other value, such as "Time", opens the date picker.
        if (MODE_TIME.equals(getConfig().stringForKey(DATE_TIME_ELEMENT_MODE))) {
            new TimePickerDialog(currentActivity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only hour and minute are set; the date fields of pickedValue stay as they
                    // were.
                    pickedValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    pickedValue.set(Calendar.MINUTE, minute);
                    // getTimeFormat follows the device's locale and 12/24-hour setting, and the
                    // dialog uses the same setting through is24HourFormat.
                    dataEntry.setText(DateFormat.getTimeFormat(currentActivity).format(pickedValue.getTime()));
                }
            }, pickedValue.get(Calendar.HOUR_OF_DAY), pickedValue.get(Calendar.MINUTE), DateFormat.is24HourFormat(currentActivity)).show();
        } else {
            // Opens on the last picked date, or today before any pick.
            new DatePickerDialog(currentActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months run 0 to 11 like Calendar.MONTH, so they pass straight
                    // through; the time of day is left unchanged.
                    pickedValue.set(year, month, dayOfMonth);
                    dataEntry.setText(DateFormat.getDateFormat(currentActivity).format(pickedValue.getTime()));
                }
            }, pickedValue.get(Calendar.YEAR), pickedValue.get(Calendar.MONTH), pickedValue.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Its text stays empty until a value has been picked.
     */
    public TextView getDataEntry() {
        return dataEntry;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
