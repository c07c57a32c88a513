/*
 * Passes email work to an external mail app through a system chooser. One helper attaches a PDF,
 * one attaches a photo addressed to a given recipient, and one opens a mailto link for the
 * configured address. Each helper catches ActivityNotFoundException and shows a "No mail clients
 * found." toast instead. As a menu entry, onSelected runs the mailto helper, so the screen's own
 * view is only a layout in the background colour.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;

public class BI_SendEmailButton extends Plugin {
    private static final String SCREEN_TYPE = "sndEmlBtn";
    private static final String EMAIL_KEY = "sndEmlBtn";
    private FragmentActivity currentActivity;

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * The subject is the attachment's last path segment, so a URI ending in /docs/report.pdf gets
     * the subject "report.pdf"; the attachment must not be null.
     */
    public static void onDocumentEmailButtonClick(Activity activity, Uri attachment) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/pdf");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, attachment.getLastPathSegment());
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);

        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends to a single recipient, and the subject joins "Photo From " with the app's name string.
     */
    public static void onPictureEmailButtonClick(Activity activity, Uri attachment, String emailAddr) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("image/*");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddr});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Photo From " + activity.getResources().getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }

    }

    // Opens a mail client addressed to the configured email address.
    public static void onEmailButtonClick(Config onion, Activity activity) {

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);

        // The address is read from the config under the same key string as the screen type.
        Uri data = Uri.parse("mailto:" + onion.stringForKey(EMAIL_KEY));

        emailIntent.setData(data);

        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }

        // Leave this screen once the mail client has been launched. The screens are support
        // fragments, so their back stack is the support one.
        ((FragmentActivity) activity).getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Placeholder view; the email action itself runs from onSelected().
    @Override
    public View createView(FragmentActivity activity) {

        // Stored for later use by the fragment; the view itself holds no email logic.
        currentActivity = activity;

        LinearLayout ll = new LinearLayout(currentActivity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());

        return ll;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentActivity = getActivity();
        View view = createView(currentActivity);

        return view;
    }

    // Launches the email client when this menu item is selected.
    @Override
    public boolean onSelected() {
        
        // Refreshed from the fragment so that the launch and the back-stack pop use the current
        // host activity.
        currentActivity = getActivity();
        onEmailButtonClick(getConfig(), currentActivity);

        // Returns true once the chooser has been requested, including when the attempt ended in
        // the toast.
        return true;
    }
}
