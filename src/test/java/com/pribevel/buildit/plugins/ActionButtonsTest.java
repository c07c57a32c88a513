/*
 * Checks what tapping an action entry does: it asks before placing a call, opens a mailto chooser,
 * offers share texts per app, opens a URI-scheme app, or views a URL. host wraps a settings object
 * and a screen object into the two-item JSON array that the host activity reads. tapEntry builds a
 * menu with one entry and taps it, using a list row when the menu has a ListView and a Button
 * otherwise. confirmCall and chosen each take the next started intent, so each is called once per
 * intent the tap started.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pribevel.buildit.HostTestSupport;
import com.pribevel.buildit.ViewHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32 to 36: the action entries of menus and the dial screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionButtonsTest {

	private static ViewHostActivity host(String settings, String body) {
		// The settings object comes first and the screen second.
		return HostTestSupport.startHost("[" + settings + "," + body + "]").get();
	}

	/** Opens a menu of the given type whose only entry is given, and taps that entry. */
	private static ViewHostActivity tapEntry(String settings, String menuType, String entry) {
		// The menu type goes under "st" and the single entry under "sm".
		ViewHostActivity act = host(settings, "{\"st\":\"" + menuType + "\",\"sm\":[" + entry + "]}");
		View root = act.findViewById(android.R.id.content);
		// A list menu is tapped through its first row. A menu without a ListView is tapped through
		// the first Button found.
		ListView list = find(root, ListView.class);
		if (list != null) {
			// This taps position 0 with id 0, and no row view is needed.
			list.performItemClick(null, 0, 0);
		} else {
			find(root, Button.class).performClick();
		}
		// Runs the work the tap queued, so dialogs or started intents are in place before anything
		// is checked.
		HostTestSupport.idle();
		return act;
	}

	/**
	 * Searches depth-first, visiting a parent before its children. It uses isInstance, so a
	 * subclass matches, and the first hit ends the search. It returns null when no view in the
	 * tree matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Confirms the latest call dialog and returns the call it started. */
	private static Intent confirmCall(ViewHostActivity act) {
		// Pressing the positive button is what starts the call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostTestSupport.idle();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call;
	}

	private static Intent chosen(ViewHostActivity act) {
		// The tap must have started a chooser; the intent it wraps is returned.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void dialButtonAndDialScreenConfirmThenCall() {
		// Job 32: a dial entry of a table list asks first, then calls the number under "dialNumBtn".
		ViewHostActivity act = tapEntry("{}", "sm", "{\"st\":\"dialNumBtn\",\"t\":\"Call us\",\"dialNumBtn\":\"021555\"}");
		// The confirmation message contains the number taken from the entry.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("021555"));
		// The call's data is "tel:" followed by the configured number.
		assertEquals("tel:021555", confirmCall(act).getDataString());

		// The dial screen's button, titled by "t", calls the number under "dialNumSc".
		act = host("{}", "{\"st\":\"dialNumSc\",\"t\":\"Ring the office\",\"dialNumSc\":\"0800123\"}");
		Button button = find(act.findViewById(android.R.id.content), Button.class);
		assertEquals("Ring the office", button.getText().toString());
		button.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("0800123"));
		assertEquals("tel:0800123", confirmCall(act).getDataString());

		// A dial tab of a tab bar shows the input screen, where the number can be changed first.
		act = host("{}", "{\"st\":\"tbm\",\"sm\":[{\"st\":\"sm\",\"t\":\"List\",\"sm\":[]},"
				+ "{\"st\":\"dialNumBtn\",\"t\":\"Call\",\"dialNumBtn\":\"021555\"}]}");
		// Selecting tab index 1 opens the dial entry as an input dialog instead of calling
		// directly.
		act.getActionBar().setSelectedNavigationItem(1);
		HostTestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
		assertEquals("021555", field.getText().toString());
		// The call uses the edited text, so the field is read when OK is pressed rather than when
		// the dialog opens.
		field.setText("0211234567");
		assertEquals("tel:0211234567", confirmCall(act).getDataString());
	}

	@Test
	public void sendEmailEntryOpensMailtoChooser() {
		// Job 33
		ViewHostActivity act = tapEntry("{}", "sm", "{\"st\":\"sndEmlBtn\",\"t\":\"Mail us\",\"sndEmlBtn\":\"info@example.com\"}");
		// The chooser wraps an ACTION_VIEW mailto intent, not ACTION_SEND.
		Intent mail = chosen(act);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());

		// A list opened on the back stack is left once the mail client is up.
		act = tapEntry("{}", "sm", "{\"st\":\"sm\",\"t\":\"More\",\"sm\":[{\"st\":\"sndEmlBtn\",\"t\":\"Mail us\",\"sndEmlBtn\":\"info@example.com\"}]}");
		// The tap in tapEntry pushed the "More" list onto the back stack. Its own mail entry is
		// tapped from there.
		find(HostTestSupport.topOfBackStack(act).getView(), ListView.class).performItemClick(null, 0, 0);
		HostTestSupport.idle();
		assertEquals("mailto:info@example.com", chosen(act).getDataString());
		// After the mail chooser starts, the back stack is empty again.
		assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
	}

	private static void addTextApp(String packageName) {
		// Registers an activity named package + ".Share" under the given package as a handler for
		// text/plain ACTION_SEND, so the package manager lists that package as a share target.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.nonLocalizedLabel = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/** Maps each extra chooser entry's package to its text. */
	private static String extraTexts(Intent chooser) {
		// Builds one "package=text;" piece per initial intent, in the chooser's order. It fails
		// with a NullPointerException when the chooser has no initial intents.
		StringBuilder texts = new StringBuilder();
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			Intent target = (Intent) p;
			texts.append(target.getComponent().getPackageName()).append('=')
					.append(target.getStringExtra(Intent.EXTRA_TEXT)).append(';');
		}
		return texts.toString();
	}

	@Test
	public void shareEntryOffersPresetTextsOrDefaults() {
		// Job 34
		for (String app : new String[]{"com.twitter.android", "com.facebook.katana", "com.android.mms", "com.example.notes"}) {
			addTextApp(app);
		}
		String entry = "{\"st\":\"shrMnuBtn\",\"t\":\"Share\"}";
		ViewHostActivity act = tapEntry("{\"shrMnuPrest\":{\"shrTxtMsgBdy\":\"Text body\",\"shrTwtBdy\":\"Tweet body\",\"shrFBBdy\":\"FB body\"}}", "sm", entry);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The main intent is a message/rfc822 email that carries the text-message body.
		assertEquals("message/rfc822", email.getType());
		assertEquals("Text body", email.getStringExtra(Intent.EXTRA_TEXT));
		// The first package gets the second preset text and the second package gets the third. The
		// messaging package gets the text-message body, and the fourth package gets no entry.
		assertEquals("com.twitter.android=Tweet body;com.facebook.katana=FB body;com.android.mms=Text body;", extraTexts(chooser));

		// Presets without texts leave the defaults.
		act = tapEntry("{\"shrMnuPrest\":{}}", "sm", entry);
		chooser = shadowOf(act).getNextStartedActivity();
		String text = "I am using protectabednz for Android!";
		// Without preset texts, every target carries the same default text.
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.twitter.android=" + text + ";com.facebook.katana=" + text + ";com.android.mms=" + text + ";", extraTexts(chooser));
	}

	@Test
	public void skypeEntryOpensSkypeUri() {
		// Job 35, from a single button menu
		ViewHostActivity act = tapEntry("{}", "sbsm", "{\"st\":\"clSkpe\",\"t\":\"Skype us\",\"clSkpe\":\"echo123\"}");
		Intent skype = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, skype.getAction());
		assertEquals("skype:echo123", skype.getDataString());

		// No app handles skype: here; the tap must not throw.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapEntry("{}", "sbsm", "{\"st\":\"clSkpe\",\"t\":\"Skype us\",\"clSkpe\":\"echo123\"}");
	}

	@Test
	public void openUrlEntryViewsUrlOrNamesUnhandledScheme() {
		// Job 36, from a single button menu
		ViewHostActivity act = tapEntry("{}", "sbsm", "{\"st\":\"opnURLExtAppBtn\",\"t\":\"Site\",\"opnURLExtAppBtn\":\"http://example.com/page\"}");
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		act = tapEntry("{}", "sbsm", "{\"st\":\"opnURLExtAppBtn\",\"t\":\"Map\",\"opnURLExtAppBtn\":\"geo:1,2\"}");
		// When nothing resolves the URL, a toast names the URL's scheme in parentheses.
		assertEquals("No application found to handle the link (geo).", ShadowToast.getTextOfLatestToast());
	}
}
