package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pribevel.buildit.HostTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-24: the web screens, each started from ViewHostActivity on a config holding it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	private Activity activity;

	private WebView show(String body) {
		activity = HostTestSupport.startHost("[{}," + body + "]").get();
		return find(activity.getWindow().getDecorView(), WebView.class);
	}

	private String loaded(String body) {
		return shadowOf(show(body)).getLastLoadedUrl();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void webPageLoadsItsUrlAndHandsOtherSchemesOut() {
		WebView webView = show("{\"st\":\"w\",\"w\":\"http://web.example/page.html\"}");
		assertEquals("http://web.example/page.html", shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://web.example/next.html"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());

		show("{\"st\":\"sbsm\",\"sm\":[{\"st\":\"w\",\"t\":\"Video\",\"w\":\"http://www.youtube.com/embed/abc123\"}]}");
		find(activity.getWindow().getDecorView(), Button.class).performClick();
		assertEquals("Opening video...", ShadowToast.getTextOfLatestToast());
		assertEquals("vnd.youtube:abc123", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void twitterPageShowsTheProfile() {
		assertEquals("http://twitter.com/someone", loaded("{\"st\":\"twit\",\"twit\":\"someone\"}"));
	}

	@Test
	public void serverContentFileShowsTheDownloadedFile() throws Exception {
		HostTestSupport.putFile("about.html", "<html>About</html>".getBytes("UTF-8"));
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		assertEquals("file://" + dir + "/about.html", loaded("{\"st\":\"f\",\"f\":\"about.html\"}"));
	}

	@Test
	public void googleMapsPageShowsThePlace() {
		assertEquals("http://maps.google.com/maps?q=Main%20Street%201",
				loaded("{\"st\":\"gglMps\",\"gglMps\":\"Main Street 1\"}"));
	}

	@Test
	public void facebookPageShowsThePage() {
		assertEquals("http://www.facebook.com/somepage", loaded("{\"st\":\"fbPg\",\"fbPg\":\"somepage\"}"));
	}

	@Test
	public void facebookAlbumListShowsTheAlbums() {
		assertEquals("http://www.facebook.com/somepage/photos_albums",
				loaded("{\"st\":\"fbAlbLst\",\"fbAlbLst\":\"somepage\"}"));
	}

	@Test
	public void youtubeVideoShowsTheVideo() {
		assertEquals("http://www.youtube.com/embed/abc123", loaded("{\"st\":\"ytVid\",\"ytVid\":\"abc123\"}"));
	}
}
