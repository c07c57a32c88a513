/*
 * Starts the host activity with a JSON form config, then drives the form through its own views: it
 * finds rows by exact view class, taps them, fills or confirms the dialogs they open, and checks
 * the text each row shows. The second test fills in fields and checks the ACTION_SEND intent the
 * send button builds, including the plain-text body assembled from every row. The helpers one and
 * sendEmail read the activity field, so each test sets it first, and resets it after the activity
 * is recreated or started again. tap, ok and sendEmail all let queued work run before anything is
 * checked.
 */
package com.pribevel.buildit.customforms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribevel.buildit.HostTestSupport;
import com.pribevel.buildit.ViewHostActivity;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.elements.buttons.AUL_ButtonElement;
import com.pribevel.buildit.customforms.elements.buttons.AUL_EmailFormContentsButtonElement;
import com.pribevel.buildit.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.customforms.elements.datetime.AUL_DateTimeInlineElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_DecimalElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormCCAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormFromAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormFromNameEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EmailFormToAddressEntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.customforms.elements.entry.AUL_MultilineElement;
import com.pribevel.buildit.customforms.elements.other.AUL_MissingElement;
import com.pribevel.buildit.customforms.elements.sections.AUL_SelectSection;
import com.pribevel.buildit.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.customforms.elements.selection.AUL_RadioElement;
import com.pribevel.buildit.customforms.elements.selection.AUL_SelectItemElement;
import com.pribevel.buildit.customforms.elements.text.AUL_EmptyListElement;
import com.pribevel.buildit.customforms.elements.text.AUL_TextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 31: the custom form screen [cFrmSc], started from ViewHostActivity. */
@RunWith(RobolectricTestRunner.class)
public class CustomFormTest {

	/**
	 * The first array item is the empty settings object and the second is the screen. Its first
	 * section holds one of each element type plus an unknown type. A select section and an
	 * untitled section with the send button follow. The element order here is the order the email
	 * body in the second test expects. The first radio has "selected":1 and the second has none.
	 */
	private static final String FORM = "[{},{\"st\":\"cFrmSc\",\"t\":\"Order form\",\"cFrmCfg\":{\"sections\":["
			+ "{\"title\":\"Contact\",\"elements\":["
			+ "{\"type\":\"CEEmailFormFromNameEntryElement\"},"
			+ "{\"type\":\"CEEmailFormFromAddressEntryElement\"},"
			+ "{\"type\":\"CEEmailFormToAddressEntryElement\",\"title\":\"Send to\"},"
			+ "{\"type\":\"CEEmailFormCCAddressEntryElement\"},"
			+ "{\"type\":\"QEntryElement\",\"title\":\"Mail\",\"keyboardType\":\"EmailAddress\"},"
			+ "{\"type\":\"QDecimalElement\",\"title\":\"Qty\"},"
			+ "{\"type\":\"QMultilineElement\",\"title\":\"Notes\",\"placeholder\":\"Tap to write\"},"
			+ "{\"type\":\"QDateTimeInlineElement\",\"title\":\"Date\"},"
			+ "{\"type\":\"QDateTimeInlineElement\",\"title\":\"Time\",\"mode\":\"time\"},"
			+ "{\"type\":\"QRadioElement\",\"title\":\"Size\",\"items\":[\"S\",\"M\",\"L\"],\"selected\":1},"
			+ "{\"type\":\"QRadioElement\",\"title\":\"Colour\",\"items\":[\"Red\"]},"
			+ "{\"type\":\"QLabelElement\",\"title\":\"Label\"},"
			+ "{\"type\":\"QTextElement\",\"text\":\"Some text\"},"
			+ "{\"type\":\"QEmptyListElement\",\"title\":\"Nothing\"},"
			+ "{\"type\":\"QButtonElement\",\"title\":\"Plain\"},"
			+ "{\"type\":\"QRootElement\",\"title\":\"More\",\"sections\":[{\"title\":\"Extra\",\"elements\":"
			+ "[{\"type\":\"QEntryElement\",\"title\":\"Gift\"}]}]},"
			+ "{\"type\":\"NoSuchElement\"}]},"
			+ "{\"type\":\"QSelectSection\",\"title\":\"Toppings\",\"elements\":["
			+ "{\"type\":\"QSelectItemElement\",\"title\":\"Cheese\"},{\"type\":\"QSelectItemElement\",\"title\":\"Ham\"}]},"
			+ "{\"elements\":[{\"type\":\"CEEmailFormContentsButtonElement\",\"title\":\"Send\"}]}]}}]";

	/**
	 * Holds the activity under test for one and sendEmail. It must point at the live activity
	 * before either is called.
	 */
	private Activity activity;

	/**
	 * Walks the tree depth-first, visiting a parent before its children, and adds each view whose
	 * class equals type exactly. An instance of a subclass is not collected under the parent type,
	 * so every element class can be looked up on its own. The caller's list is filled in tree
	 * order and then returned.
	 */
	private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
		if (view.getClass() == type) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private <T extends View> T one(Class<T> type) {
		// Returns the first match in tree order. ArrayList.get(0) throws IndexOutOfBoundsException
		// when the window holds no such view.
		return all(activity.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
	}

	/** Taps the element's row, which holds its click listener. */
	private static void tap(AUL_BaseFormObject element) {
		element.getChildAt(0).performClick();
		// Runs whatever the click queued, such as showing a dialog, before the caller looks for
		// it.
		HostTestSupport.idle();
	}

	/**
	 * DatePickerDialog and TimePickerDialog extend AlertDialog, so this cast and the positive
	 * button also work for the pickers.
	 */
	private static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostTestSupport.idle();
	}

	private static String row(String title, String value) {
		// Pads the title on the right to 30 characters, then adds a space and the value. For
		// example, row("Qty", "0") is "Qty", 27 spaces, a space, "0" and a newline. A title longer
		// than 30 characters is not cut.
		return String.format("%-30s %s\n", title, value);
	}

	private Intent sendEmail() {
		// Expects the tap to start a chooser that wraps an ACTION_SEND intent. It fails with a
		// NullPointerException if nothing was started.
		tap(one(AUL_EmailFormContentsButtonElement.class));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		return email;
	}

	@Test
	public void customFormShowsEveryElementAndTakesInput() {
		// The controller is kept so the activity can be recreated at the end of the test.
		ActivityController<ViewHostActivity> controller = HostTestSupport.startHost(FORM);
		activity = controller.get();
		View root = activity.getWindow().getDecorView();
		for (Class<? extends View> type : new Class[] {AUL_StandardSection.class, AUL_SelectSection.class,
				AUL_EmailFormFromNameEntryElement.class, AUL_EmailFormFromAddressEntryElement.class,
				AUL_EmailFormToAddressEntryElement.class, AUL_EmailFormCCAddressEntryElement.class, AUL_EntryElement.class,
				AUL_DecimalElement.class, AUL_MultilineElement.class, AUL_DateTimeInlineElement.class,
				AUL_RadioElement.class, AUL_LabelElement.class, AUL_TextElement.class, AUL_EmptyListElement.class,
				AUL_ButtonElement.class, AUL_RootElement.class, AUL_SelectItemElement.class,
				AUL_EmailFormContentsButtonElement.class, AUL_MissingElement.class}) {
			// The raw Class array needs the unchecked cast. The assertion message names the type
			// that found no row.
			assertFalse(type.getSimpleName(), all(root, (Class<View>) type, new ArrayList<View>()).isEmpty());
		}
		// Address entries get a default title and the email keyboard, as does a keyboardType entry.
		assertEquals("Email", one(AUL_EmailFormFromAddressEntryElement.class).getTextTitle().getText().toString());
		// A title in the config replaces the default title.
		assertEquals("Send to", one(AUL_EmailFormToAddressEntryElement.class).getTextTitle().getText().toString());
		assertEquals("CC", one(AUL_EmailFormCCAddressEntryElement.class).getTextTitle().getText().toString());
		// This is the flag set shared by both address rows and by an entry whose keyboardType is
		// EmailAddress.
		int emailInput = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		assertEquals(emailInput, one(AUL_EmailFormCCAddressEntryElement.class).getDataEntry().getInputType());
		assertEquals(emailInput, one(AUL_EntryElement.class).getDataEntry().getInputType());
		// The decimal keyboard has the decimal point.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, one(AUL_DecimalElement.class).getDataEntry().getInputType());

		// An element type no class has: the red "Missing Element" row.
		AUL_MissingElement missing = one(AUL_MissingElement.class);
		// The text is a fixed prefix followed by the unknown type name exactly as it appears in
		// the config.
		assertEquals("Missing Element: NoSuchElement", missing.getMissingTextView().getText().toString());
		// The row's background is a GradientDrawable whose colour is red.
		assertEquals(Color.RED, ((GradientDrawable) missing.getChildAt(0).getBackground()).getColor().getDefaultColor());

		// Multiline: the dialog keeps the text; blank input brings the placeholder back.
		AUL_MultilineElement notes = one(AUL_MultilineElement.class);
		assertEquals("Tap to write", notes.getDataEntry().getText().toString());
		tap(notes);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The editor is the first EditText inside the dialog's window.
		all(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Ring first");
		ok(dialog);
		assertEquals("Ring first", notes.getDataEntry().getText().toString());
		tap(notes);
		dialog = ShadowDialog.getLatestDialog();
		EditText editor = all(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
		assertEquals("Ring first", editor.getText().toString());
		// Text made only of spaces counts as blank, so the placeholder is shown again.
		editor.setText("   ");
		ok(dialog);
		assertEquals("Tap to write", notes.getDataEntry().getText().toString());

		// Date and time rows show what their pickers give.
		List<AUL_DateTimeInlineElement> dates = all(root, AUL_DateTimeInlineElement.class, new ArrayList<AUL_DateTimeInlineElement>());
		tap(dates.get(0));
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate only moves the picker; pressing OK is what hands the date to the row.
		datePicker.updateDate(2024, Calendar.MARCH, 5);
		ok(datePicker);
		Calendar picked = Calendar.getInstance();
		// Calendar.getInstance carries the current time of day, but the date format only prints
		// the date part, so the expected text is still exact.
		picked.set(2024, Calendar.MARCH, 5);
		assertEquals(DateFormat.getDateFormat(activity).format(picked.getTime()), dates.get(0).getDataEntry().getText().toString());
		tap(dates.get(1));
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(14, 30);
		ok(timePicker);
		// The same calendar is reused, and the time format reads only its hour and minute.
		picked.set(Calendar.HOUR_OF_DAY, 14);
		picked.set(Calendar.MINUTE, 30);
		assertEquals(DateFormat.getTimeFormat(activity).format(picked.getTime()), dates.get(1).getDataEntry().getText().toString());

		// Radio: the configured choice shows, a tap picks another one; no "selected" means none.
		List<AUL_RadioElement> radios = all(root, AUL_RadioElement.class, new ArrayList<AUL_RadioElement>());
		// "selected" is a zero-based index, so 1 over S, M, L shows "M".
		assertEquals("M", radios.get(0).getDataEntry().getText().toString());
		// With no "selected" key the index is -1.
		assertEquals(-1, radios.get(1).getSelectedIndex());
		tap(radios.get(0));
		// Clicking item 2 in the list dialog picks "L" straight away, with no OK press.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, radios.get(0).getSelectedIndex());
		assertEquals("L", radios.get(0).getDataEntry().getText().toString());

		// Select items toggle.
		AUL_SelectItemElement cheese = one(AUL_SelectItemElement.class);
		// Each tap flips the row's activated state.
		tap(cheese);
		assertTrue(cheese.isActivated());
		tap(cheese);
		assertFalse(cheese.isActivated());

		// The root row opens its own sections in a dialog, again and again.
		AUL_RootElement more = one(AUL_RootElement.class);
		tap(more);
		View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog shows the root's nested section, whose entry carries the nested title.
		assertEquals("Gift", all(shown, AUL_EntryElement.class, new ArrayList<AUL_EntryElement>()).get(0).getTextTitle().getText().toString());
		ok(ShadowDialog.getLatestDialog());
		tap(more);
		shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Opening the row a second time shows exactly one section, so the nested sections are not
		// added twice.
		assertEquals(1, all(shown, AUL_StandardSection.class, new ArrayList<AUL_StandardSection>()).size());
		ok(ShadowDialog.getLatestDialog());

		// A multiline dialog open while the screen is rebuilt closes, since its row is rebuilt too.
		tap(notes);
		// Recreation builds a new activity and a new window, so the field is updated before one is
		// used again.
		controller.recreate();
		HostTestSupport.idle();
		activity = controller.get();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("multilineDialog"));
		// The rebuilt row still opens a fresh dialog.
		tap(one(AUL_MultilineElement.class));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emailCarriesAddressesSubjectAndTheFormsValues() {
		// A fresh activity with an empty form.
		activity = HostTestSupport.startHost(FORM).get();
		one(AUL_EmailFormFromNameEntryElement.class).getDataEntry().setText("Ann");
		one(AUL_EmailFormFromAddressEntryElement.class).getDataEntry().setText("ann@from.example");
		one(AUL_EmailFormToAddressEntryElement.class).getDataEntry().setText("shop@to.example");
		one(AUL_EmailFormCCAddressEntryElement.class).getDataEntry().setText("boss@cc.example");
		one(AUL_EntryElement.class).getDataEntry().setText("a@b.example");
		AUL_RootElement more = one(AUL_RootElement.class);
		((AUL_EntryElement) ((AUL_StandardSection) more.getChildElements().get(0)).getSubElements().get(0))
				.getDataEntry().setText("Card");
		// Index 1 in tree order is "Ham". Tapping it activates it, so the body shows "Yes" for Ham
		// and nothing for Cheese.
		tap(all(activity.getWindow().getDecorView(), AUL_SelectItemElement.class, new ArrayList<AUL_SelectItemElement>()).get(1));

		Intent email = sendEmail();
		assertArrayEquals(new String[] {"shop@to.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"boss@cc.example"}, email.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Order form", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body opens with the sender name and address in angle brackets, followed by a blank
		// line. The empty-list row, the plain button and the missing row add nothing. The root
		// writes its title in capitals between " \n" and " \n", and then rows for its own
		// sections.
		String body = "From: Ann <ann@from.example>\n\n"
				+ row("Name", "Ann") + row("Email", "ann@from.example") + row("Send to", "shop@to.example")
				+ row("CC", "boss@cc.example") + row("Mail", "a@b.example")
				+ row("Qty", "0")                              // an empty decimal is 0
				+ "Notes\nTap to write\n"                      // multiline: title line, then the text
				+ row("Date", "") + row("Time", "")
				+ row("Size", "M")                             // the unselected radio writes nothing
				+ "Label \n"
				+ "\n" + String.format("%-30s", "") + "Some text \n"
				+ " \nMORE \n" + row("Gift", "Card") + "\n"   // the root's own sections
				+ "\n"                                         // after each standard section
				+ row("Cheese", "") + row("Ham", "Yes")       // select section, no blank line after
				+ "\n";
		assertEquals(body, email.getStringExtra(Intent.EXTRA_TEXT));

		// Without sender, To or CC entries filled there is no From line and no address extras.
		activity = HostTestSupport.startHost(FORM).get();
		email = sendEmail();
		assertNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull(email.getStringArrayExtra(Intent.EXTRA_CC));
		assertNotNull(email.getStringExtra(Intent.EXTRA_TEXT));
		// Without a From line, the body begins directly with the empty Name row.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(row("Name", "")));
	}
}
