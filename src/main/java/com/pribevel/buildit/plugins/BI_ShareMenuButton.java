/*
 * Opens a share chooser whose main target is an email intent. Text-sharing apps whose package
 * names match twitter, facebook, mms or android.gm get extra entries, each with its own message.
 * Message texts come from ConfigMgr, and an empty configured text falls back to a generic line
 * built from the app name. As a menu entry, onSelected opens the chooser, so the screen's view is
 * only a layout in the background colour, and the plugin queues no content files.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;

import java.util.ArrayList;
import java.util.List;

public class BI_ShareMenuButton extends Plugin {

    private static final String SCREEN_TYPE = "shrMnuBtn";
    private FragmentActivity currentActivity;

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
        // no files
    }

    public static void onShareButtonClick(Resources resources, String appName, Activity activity) {

        // Set up the default email intent.
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        String defaultTXT = ConfigMgr.getInstance().getShareTextMessageBody();
        if ("".equals(defaultTXT)) {
            defaultTXT = "I am using " + appName + " for Android!";
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, defaultTXT);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " for Android.");
        // The message/rfc822 type narrows the main target to mail-capable apps.
        emailIntent.setType("message/rfc822");

        // Collect the apps that can share plain text.
        PackageManager pm = activity.getPackageManager();
        // This intent is only used to query which activities accept plain text; it is never
        // launched.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        // The chooser wraps emailIntent, and the loop below may still pin that intent to a
        // package.
        Intent openInChooser = Intent.createChooser(emailIntent, "Share with:");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Matching is by substring, and the first branch that matches wins, so a package
            // containing "android.email" becomes the main target and gets no extra entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            }
            else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent targetIntent = new Intent();
                // The explicit component makes each extra entry open that exact activity.
                targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.setType("text/plain");
                // A package matching more than one name takes the first match in this chain, so a
                // name containing both "twitter" and "mms" gets the Twitter text.
                if (packageName.contains("twitter")) {
                    String twitterTXT = ConfigMgr.getInstance().getShareTwitterBody();
                    if ("".equals(twitterTXT)) {
                        twitterTXT = "I am using " + appName + " for Android!";
                    }
                    targetIntent.putExtra(Intent.EXTRA_TEXT, twitterTXT);
                }
                else if (packageName.contains("facebook")) {
                    String facebookTXT = ConfigMgr.getInstance().getShareFaceBookBody();
                    if ("".equals(facebookTXT)) {
                        facebookTXT = "I am using " + appName + " for Android!";
                    }
                    targetIntent.putExtra(Intent.EXTRA_TEXT, facebookTXT);
                }
                else if (packageName.contains("mms")) {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, defaultTXT);
                }
                else if (packageName.contains("android.gm")) {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, defaultTXT);
                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " for Android.");
                    // The android.gm entry uses the same subject and mail type as the main email
                    // intent.
                    targetIntent.setType("message/rfc822");
                }
                // The label and icon come from the resolved activity, so each extra entry looks
                // like that app in the chooser.
                intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // These labelled intents are listed in the chooser next to the main email target.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        activity.startActivity(openInChooser);
    }

    @Override
    public View createView(final FragmentActivity activity) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());
        return ll;
    }

    @Override
    public boolean onSelected() {
        currentActivity = getActivity();
        Resources resources = this.getResources();
        // The app name comes from the app_name string resource, which is also used in the subject
        // and fallback texts.
        onShareButtonClick(resources, getString(R.string.app_name), currentActivity);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentActivity = getActivity();
        View view = createView(currentActivity);

        return view;
    }
}
