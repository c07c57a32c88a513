/*
 * Each public method only captures its arguments and posts a Runnable with runOnUiThread, so it
 * may return before the dialog shows. The two error dialogs share showClosingDialog, whose OK
 * button ends the activity. The call dialog passes the number chosen by the user to
 * BI_DialPhoneNumberButton.onCallButtonConfirm.
 */
package com.pribevel.buildit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

import com.pribevel.buildit.plugins.BI_DialPhoneNumberButton;

/**
 * Builds the app's alert dialogs. Callers may be off the UI thread, so each dialog is posted to it.
 */
public class AUL_AlertDialogManager {

	/**
	 * Tells the user that the app needs a connection for its first setup. OK closes the activity.
	 */
	public static void createNoConnectionAlertDialog(final Activity activity) {
		showClosingDialog(activity, "No Connection",
				"An internet connection is needed to set up this app. Please connect and try again.");
	}

	/**
	 * Tells the user that the server's answer could not be read. OK closes the activity.
	 */
	public static void createNoServerResponseAlertDialog(final Activity activity) {
		showClosingDialog(activity, "No Server Response",
				"The server did not respond as expected. Please try again later.");
	}

	/**
	 * Asks to confirm a call to number. With displayInputScreen the number shows in a field that can
	 * be changed first. Call dials the number shown through BI_DialPhoneNumberButton.onCallButtonConfirm.
	 */
	public static void createMakeACallAlertDialog(final FragmentActivity activity, final String number, final boolean displayInputScreen) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Make a Call");
				// input being null doubles as the flag the Call listener checks to choose between
				// the edited text and the original number.
				final EditText input = displayInputScreen ? new EditText(activity) : null;
				if (input != null) {
					input.setInputType(InputType.TYPE_CLASS_PHONE);
					input.setText(number);
					builder.setView(input);
				} else {
					builder.setMessage("Call " + number + "?");
				}
				// The Cancel button has a null listener, so it only closes the dialog.
				builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field is read when Call is pressed, not when the dialog opens, so
						// edits count; for example "555" edited to "5551" dials "5551".
						BI_DialPhoneNumberButton.onCallButtonConfirm(activity, input != null ? input.getText().toString() : number);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
			}
		});
	}

	private static void showClosingDialog(final Activity activity, final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed before finish so it does not stay
								// attached to a closing activity.
								dialog.dismiss();
								activity.finish();
							}
						})
						.show();
			}
		});
	}
}
