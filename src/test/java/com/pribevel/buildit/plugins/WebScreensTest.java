/*
 * Exercises the web-backed screens by starting the host activity on a config whose second entry is
 * the screen, finding the first WebView in the window and reading the URL Robolectric's shadow
 * recorded as last loaded. show keeps the started activity in a field so tests can then look at
 * the intents it started, and loaded chains show with that shadow lookup. Some tests go further:
 * the plain web page's client is asked about links, and the legal notice test runs AppServer on a
 * temporary data folder to count downloads.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.HostTestSupport;
import com.pribevel.stubserver.AppServer;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-24: the web screens, each started from ViewHostActivity on a config holding it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set by show on every call; holds the latest host so the tests can read the intents it
	 * started.
	 */
	private Activity activity;

	private WebView show(String body) {
		activity = HostTestSupport.startHost("[{}," + body + "]").get();
		return find(activity.getWindow().getDecorView(), WebView.class);
	}

	private String loaded(String body) {
		return shadowOf(show(body)).getLastLoadedUrl();
	}

	/**
	 * Depth-first search, children in index order, so the first match in layout order wins; gives
	 * null when no view of the type is in the tree.
	 */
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
		// http and https links stay in the view (false), while a tel: link is claimed (true) and
		// turned into an ACTION_VIEW intent that the activity starts.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://web.example/next.html"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());

		// A second host is started on an sbsm entry whose sm list holds a w page with a YouTube
		// embed URL; clicking its button must show a toast and start the video id abc123 through
		// the vnd.youtube scheme.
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
		// Content files are expected in the app's files directory, so the loaded URL is a file:
		// URL under it.
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		WebView webView = show("{\"st\":\"f\",\"f\":\"about.html\"}");
		assertEquals("file://" + dir + "/about.html", shadowOf(webView).getLastLoadedUrl());
		// A link to another downloaded content file stays in the view.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file://" + dir + "/hours.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void legalNoticeIsDownloadedOnceAndShownFromTheLocalCopy() throws Exception {
		String page = "<html>Legal notice</html>";
		File data = temp.newFolder("data");
		new File(data, "legal.example").mkdirs();
		Files.write(new File(data, "legal.example/Android-Legal.html").toPath(), page.getBytes(StandardCharsets.UTF_8));
		final AtomicInteger requests = new AtomicInteger();
		AppServer server = AppServer.start(data, new Filter() {
			@Override
			public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
				requests.incrementAndGet();
				chain.doFilter(exchange);
			}

			@Override
			public String description() {
				return "counts requests";
			}
		});
		try {
			String body = "{\"st\":\"BILglNot\"}";
			// Before the sync there is no local copy, so the page itself is shown.
			assertEquals("http://legal.example/Android-Legal.html", loaded(body));
			File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "http___legal.example_Android-Legal.html");
			// Two syncs are asked for. The inner loop polls up to 100 times 100 ms, about 10 s,
			// idling the main looper each time until the file appears. In the second round the
			// file already exists, so that loop ends at once, and only the request count shows
			// whether it downloaded again.
			for (int sync = 0; sync < 2; sync++) {
				Plugin.invokeGetContentFile(new Config(body), ConfigMgr.getInstance());
				for (int i = 0; i < 100 && !local.exists(); i++) {
					Thread.sleep(100);
					HostTestSupport.idle();
				}
			}
			// A last pause and idle give a second download time to arrive, so a count of 1 below
			// shows it was skipped.
			Thread.sleep(300);
			HostTestSupport.idle();
			assertEquals(1, requests.get());
			assertEquals(page, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
			// Once the copy exists, the same config is shown from the local file instead of the
			// web.
			assertEquals("file://" + local.getAbsolutePath(), loaded(body));
		} finally {
			server.stop();
		}
	}

	@Test
	public void googleMapsPageShowsThePlace() {
		// The place is percent-encoded, with the space becoming %20 rather than +.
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
