/*
 * Robolectric tests for list-style screens and the event screen. Each test writes any files it
 * needs, starts ViewHostActivity from a two-element JSON array, then reads either the view tree or
 * the intents recorded by the shadow activity. showList stores the activity in a field that
 * texts() walks later, so a test must set activity before calling texts(). View lookups reuse
 * WebScreensTest.find.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.buildit.HostTestSupport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 25-27: documents, event list and event screen, started from ViewHostActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	/**
	 * Set by showList or directly by a test; texts() reads from it.
	 */
	private Activity activity;

	private ListView showList(String body) {
		activity = HostTestSupport.startHost("[{}," + body + "]").get();
		// Searches the whole window, not just the body fragment, for the ListView.
		return WebScreensTest.find(activity.getWindow().getDecorView(), ListView.class);
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		// Starts at the content frame, so window decoration outside it is not collected.
		collectTexts(activity.findViewById(android.R.id.content), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Only shown TextViews count. Button extends TextView, so button labels are collected too.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		// Depth-first in child order, so the list follows the order of the view tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void documentsListOpensAndEmailsADocument() throws Exception {
		// Only guide.pdf is written; rules.pdf is listed but has no file.
		HostTestSupport.putFile("guide.pdf", "%PDF-1.4".getBytes("UTF-8"));
		// Registers the pdf extension with the shadow MimeTypeMap, so the open intent can carry
		// application/pdf.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		ListView list = showList("{\"st\":\"docs\",\"sm\":[{\"t\":\"Guide\",\"f\":\"guide.pdf\"},{\"t\":\"Rules\",\"f\":\"rules.pdf\"}]}");
		assertEquals(2, list.getAdapter().getCount());
		// Builds row 0 straight from the adapter; the same row is then clicked and searched for
		// its button.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Guide", WebScreensTest.find(row, TextView.class).getText().toString());
		// Both intents are expected to point at guide.pdf in the application's files directory.
		Uri file = Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "guide.pdf"));

		// getNextStartedActivity removes the intent it returns, so the next call below sees the
		// email intent, not this one.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file, open.getData());
		assertEquals("application/pdf", open.getType());

		// The row's button leads to an ACTION_SEND wrapped in a chooser, with the file as the
		// stream extra.
		WebScreensTest.find(row, Button.class).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(file, email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void eventListShowsTheTappedEvent() {
		// Each list entry is itself an "evtSc" screen with a title, date and text.
		ListView list = showList("{\"st\":\"evtLst\",\"sm\":["
				+ "{\"st\":\"evtSc\",\"t\":\"Fair\",\"evtDt\":\"1 May\",\"evtTxt\":\"Stalls\"},"
				+ "{\"st\":\"evtSc\",\"t\":\"Race\",\"evtDt\":\"2 June\",\"evtTxt\":\"Ten km\"}]}");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Race", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Clicks position 1 with no row view; this is expected to open Race.
		list.performItemClick(null, 1, 1);
		HostTestSupport.idle();
		List<String> texts = texts();
		// Requires only that Race's three texts are shown; other shown texts may also be present,
		// and the message lists everything found.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Race", "2 June", "Ten km")));
	}

	@Test
	public void eventScreenShowsTitleDateTextAndPicture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 bitmap, left transparent, only needs to decode as the event picture.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HostTestSupport.putFile("fair.png", png.toByteArray());
		activity = HostTestSupport.startHost("[{},{\"st\":\"evtSc\",\"t\":\"Fair\",\"evtDt\":\"1 May\","
				+ "\"evtTxt\":\"Stalls\",\"evtImg\":\"fair.png\"}]").get();
		// An exact, ordered match: title, date, then text, and no other shown TextView inside the
		// content frame.
		assertEquals(java.util.Arrays.asList("Fair", "1 May", "Stalls"), texts());
		assertNotNull(WebScreensTest.find(activity.getWindow().getDecorView(), ImageView.class).getDrawable());
	}
}
