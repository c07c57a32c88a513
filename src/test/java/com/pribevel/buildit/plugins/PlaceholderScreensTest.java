/*
 * Starts the host activity on a two-entry config whose second entry carries the given screen type,
 * takes the view of the fragment tagged activityBody, and checks which placeholder it draws. There
 * are two kinds: a grey background with the type as its first text, or the default portrait image
 * followed by a not-implemented message.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.buildit.HostTestSupport;
import com.pribevel.buildit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 37-39: placeholder, blank or unknown type, plugin template. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderScreensTest {

	static ViewGroup show(String type) {
		// The first config entry is left empty and only the second has an "st" type, so the body
		// shown is built from that type.
		return (ViewGroup) HostTestSupport.startHost("[{},{\"st\":\"" + type + "\"}]").get()
				.getSupportFragmentManager().findFragmentByTag("activityBody").getView();
	}

	static void assertGreyWithType(String type, int grey) {
		ViewGroup screen = show(type);
		// The background must be a plain ColorDrawable for this cast; Color.GRAY is also
		// 0xff888888, so both callers expect the same grey.
		assertEquals(grey, ((ColorDrawable) screen.getBackground()).getColor());
		assertEquals(type, ((TextView) screen.getChildAt(0)).getText().toString());
	}

	// Job 37
	@Test
	public void placeholderIsGreyWithItsType() {
		assertGreyWithType("useCfgID", 0xff888888);
	}

	// Job 38
	@Test
	public void blankAndUnknownTypesSayNotImplementedOverDefaultImage() {
		// The blank type and a type no screen knows must fall back to the same image-and-message
		// view.
		for (String type : new String[] {"blnk", "noSuchType"}) {
			ViewGroup screen = show(type);
			ImageView image = (ImageView) screen.getChildAt(0);
			assertEquals(R.drawable.default_portrait, shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals("Plugin not implemented yet (" + type + ")", ((TextView) screen.getChildAt(1)).getText().toString());
		}
	}

	// Job 39
	@Test
	public void pluginTemplateIsGreyWithItsType() {
		assertGreyWithType("plgn1", Color.GRAY);
	}
}
