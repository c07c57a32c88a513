package com.pribevel.buildit;

import static com.pribevel.buildit.HostTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.pribevel.buildit.plugins.BI_TableViewSubMenu;
import com.pribevel.buildit.utils.AUL_DlQueue;
import com.pribevel.protectabednz.MainActivity;
import com.pribevel.stubserver.AppServer;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start (MainActivity, AppInit, the download queue) against the app's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSyncTest {
	static final String DOMAIN = "protectabednz.pribevel.com";
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	// Files of the first page: content files, then stock icons (TYPE/NAME on the server).
	static final String[] FILES = {"bg.png", "icons/about.png", "about.html"};
	static final String[] ICONS = {"SBImg/star.png", "tbico/tab.png"};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File site;
	private AppServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private Thread.UncaughtExceptionHandler handler;
	// What the start threads throw (ActivityMain's own handler would end the test JVM).
	private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

	@Before
	public void setUp() throws IOException {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		crashes.clear();
		// The singletons outlive a test: forget the last test's preferences and queue.
		ConfigMgr.getInstance().setShared(null);
		AUL_DlQueue queue = ConfigMgr.getInstance().getUDM().getDlQue();
		queue.getDownloadQueueList().clear();
		queue.getStockIconsDownloadQueueList().clear();
		site = tmp.newFolder("data", DOMAIN);
		write("appinfo.json", "{'secretKey':'YOUR_SECRET_KEY','appServerKey':'k3y','appName':'Protect'}");
		write("config.json", "[{},{'st':'sm','t':'Home','bgFile':'bg.png','SBImg':'star.png','sm':["
				+ "{'st':'f','t':'About','f':'about.html','cusico':'icons/about.png'},{'st':'sm','t':'More','tbico':'tab.png'}]}]");
		for(String f : FILES)
			write("app/files/" + f, f.endsWith(".png") ? PNG : ("<p>" + f + "</p>").getBytes(StandardCharsets.UTF_8));
		for(String i : ICONS)
			write("stock_icons/" + i, PNG);
	}

	@After
	public void tearDown() throws InterruptedException {
		// The queue's download timer runs on for up to 10 s after a start; let it end here.
		for(Thread t : Thread.getAllStackTraces().keySet())
			if(Arrays.toString(t.getStackTrace()).contains("AUL_DlQueue"))
				t.join(15000);
		if(server != null)
			server.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private File write(String path, String text) throws IOException {
		return write(path, text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private File write(String path, byte[] data) throws IOException {
		File f = new File(site, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		f.setLastModified(1500000000000L);
		return f;
	}

	private void serve(Filter... faults) throws IOException {
		List<Filter> filters = new ArrayList<Filter>();
		filters.add(Filter.beforeHandler("log", ex -> requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath())));
		Collections.addAll(filters, faults);
		server = AppServer.start(site.getParentFile(), filters.toArray(new Filter[0]));
	}

	private static File local(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean()) {
			assertTrue("crashed: " + crashes, crashes.isEmpty());
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(20);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Creates the activity, swaps ActivityMain's exiting handler for a recording one, then starts it (and the sync). */
	static <T extends ActivityMain> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		return c.start().postCreate(null).resume().visible();
	}

	/** Starts MainActivity and waits until its sync opens ViewHostActivity; returns that started host. */
	private ViewHostActivity startAndLaunch() {
		MainActivity main = start(MainActivity.class, null).get();
		Intent[] next = new Intent[1];
		await("ViewHostActivity", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ViewHostActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(main.isFinishing());
		return Robolectric.buildActivity(ViewHostActivity.class, next[0]).setup().get();
	}

	private static AlertDialog startAndAwaitDialog() {
		ShadowAlertDialog.reset();
		MainActivity main = start(MainActivity.class, null).get();
		await("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		for(int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	/** Issue 2: MainActivity starts and shows its splash. */
	@Test
	public void mainActivityShowsSplash() throws IOException {
		serve();
		ActivityController<MainActivity> c = start(MainActivity.class, null);
		MainUiFragment ui = null;
		for(android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments())
			if(f instanceof MainUiFragment)
				ui = (MainUiFragment) f;
		assertNotNull(ui);
		ImageView image = find(ui.getView(), ImageView.class, 0);
		assertEquals(R.drawable.default_portrait, shadowOf(image.getDrawable()).getCreatedFromResId());
		ProgressBar bar = find(ui.getView(), ProgressBar.class, 1);
		assertTrue(bar.isShown());
		await("start", () -> shadowOf(c.get()).getNextStartedActivity() != null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(android.view.View v, Class<T> type, int index) {
		List<android.view.View> all = new ArrayList<android.view.View>();
		collect(v, all);
		List<T> hits = new ArrayList<T>();
		for(android.view.View x : all)
			if(type.isInstance(x))
				hits.add((T) x);
		return hits.get(index);
	}

	private static void collect(android.view.View v, List<android.view.View> out) {
		out.add(v);
		if(v instanceof android.view.ViewGroup)
			for(int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** Job 1: first start online fetches app info, config and every file, caches both and opens the first page. */
	@Test
	public void firstStartDownloadsEverythingAndOpensFirstPage() throws IOException {
		serve();
		ActivityController<MainActivity> c = start(MainActivity.class, null);
		assertTrue(ShadowToast.showedToast("Initializing and checking for updates"));
		ProgressBar bar = find(c.get().getWindow().getDecorView(), ProgressBar.class, 1);
		Intent[] next = new Intent[1];
		await("launch", () -> (next[0] = shadowOf(c.get()).getNextStartedActivity()) != null);
		assertEquals(5, bar.getMax());
		assertEquals(5, bar.getProgress());
		for(String f : FILES)
			assertArrayEquals(f, Files.readAllBytes(new File(site, "app/files/" + f).toPath()), Files.readAllBytes(local(f).toPath()));
		assertTrue(local("star.png").exists() && local("tab.png").exists());
		Application app = RuntimeEnvironment.getApplication();
		android.content.SharedPreferences prefs = app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		assertTrue(prefs.getString("com.pribevel.protectabednz_appInfo", "").contains("k3y"));
		assertEquals(new String(Files.readAllBytes(new File(site, "config.json").toPath()), StandardCharsets.UTF_8),
				prefs.getString("com.pribevel.protectabednz_config", null));
		ViewHostActivity host = Robolectric.buildActivity(ViewHostActivity.class, next[0]).setup().get();
		idle();
		assertTrue(host.getSupportFragmentManager().findFragmentByTag("activityBody") instanceof BI_TableViewSubMenu);
		assertEquals("Home", host.getOnion().stringForKey("t"));
	}

	/** Answers the first `times` requests "METHOD /path" with status and body, before the stand-in sees them. */
	private static Filter intercept(String request, int status, String body, int times) {
		int[] left = {times};
		return new Filter() {
			@Override
			public void doFilter(HttpExchange ex, Chain chain) throws IOException {
				if(!request.equals(ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) || left[0]-- <= 0) {
					chain.doFilter(ex);
					return;
				}
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(status, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}

			@Override
			public String description() {
				return "fault";
			}
		};
	}

	private List<String> gets() {
		List<String> out = new ArrayList<String>();
		synchronized(requests) {
			for(String r : requests)
				if(r.startsWith("GET ") && !out.contains(r))
					out.add(r);
		}
		return out;
	}

	private static String text(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch(IOException e) {
			return null;
		}
	}

	/** Job 2: with the same config date the stored lists are checked again and only the changed file is fetched. */
	@Test
	public void secondStartFetchesOnlyTheChangedFile() throws IOException {
		serve();
		startAndLaunch();
		write("app/files/about.html", "<p>changed</p>").setLastModified(1600000000000L);
		requests.clear();
		startAndLaunch();
		await("changed file", () -> "<p>changed</p>".equals(text(local("about.html"))));
		assertEquals(Arrays.asList("GET /public_api/appinfo.php", "GET /app/config.json", "GET /app/files/about.html"), gets());
		for(String f : FILES)
			assertTrue(f, requests.contains("HEAD /app/files/" + f));
	}

	/** Job 3: offline, the cached config is launched; without a cache the "no connection" dialog shows. */
	@Test
	public void offlineStartUsesTheCacheOrShowsNoConnection() throws IOException {
		serve();
		setOnline(false);
		assertEquals("No Connection", title(startAndAwaitDialog()));
		setOnline(true);
		startAndLaunch();
		setOnline(false);
		requests.clear();
		assertEquals("Home", startAndLaunch().getOnion().stringForKey("t"));
		assertTrue(requests.isEmpty());
	}

	/** Job 3: app info without "data" shows "no server response"; {"Error":2} falls back to the cached app info. */
	@Test
	public void appInfoWithoutDataOrWithErrorTwo() throws IOException {
		serve(intercept("GET /public_api/appinfo.php", 200, "<html>Welcome to the hotel network</html>", 1));
		assertEquals("No Server Response", title(startAndAwaitDialog()));
		startAndLaunch();
		// The server no longer knows the app's key, and the config changed since.
		write("appinfo.json", "{'secretKey':'ROTATED','appServerKey':'k3y'}");
		write("config.json", "[{},{'st':'sm','t':'Home 2','sm':[]}]").setLastModified(1600000000000L);
		requests.clear();
		assertEquals("Home 2", startAndLaunch().getOnion().stringForKey("t"));
	}

	/** Job 4: a download that fails once is fetched again on the retry pass before the app launches. */
	@Test
	public void failedDownloadIsRetriedAndAppLaunches() throws IOException {
		serve(intercept("GET /app/files/bg.png", 503, "busy", 1));
		startAndLaunch();
		assertArrayEquals(PNG, Files.readAllBytes(local("bg.png").toPath()));
		assertEquals(2, Collections.frequency(requests, "GET /app/files/bg.png"));
	}

	/** Job 5: a push message broadcast shows its JSON in a toast. */
	@Test
	public void pushMessageBroadcastShowsToast() throws IOException {
		serve();
		ActivityController<MainActivity> c = start(MainActivity.class, null);
		c.get().sendBroadcast(new Intent("com.pribevel.protectabednz.action.PUSH_MESSAGE_RECEIVE")
				.putExtra(BasePushMessageReceiver.JSON_DATA_KEY, "{'alert':'hi'}"));
		idle();
		assertTrue(ShadowToast.showedToast("push message is {'alert':'hi'}"));
		await("launch", () -> shadowOf(c.get()).getNextStartedActivity() != null);
	}

	/** The app's main activity as a developer fills it in with a push app id (MainActivity resets APP_ID to ""). */
	public static class PushAppActivity extends ActivityMain {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			setSecretKey("YOUR_SECRET_KEY");
			APP_ID = "PUSH-APP-1";
			super.onCreate(savedInstanceState);
		}
	}

	/** Job 5: with an APP_ID the push manager starts and the push event the app was opened with is consumed. */
	@Test
	public void pushStartWithAppId() throws IOException {
		serve();
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), PushAppActivity.class).putExtra(PushManager.PUSH_RECEIVE_EVENT, "{}");
		ActivityController<PushAppActivity> c = start(PushAppActivity.class, opened);
		assertFalse(c.get().getIntent().hasExtra(PushManager.PUSH_RECEIVE_EVENT));
		await("launch", () -> shadowOf(c.get()).getNextStartedActivity() != null);
	}

	/** A second start of an app without stock icons (its stored icon list is empty) still launches. */
	@Test
	public void secondStartWithoutStockIcons() throws IOException {
		write("config.json", "[{},{'st':'sm','t':'Plain','bgFile':'bg.png','sm':[]}]");
		serve();
		startAndLaunch();
		assertEquals("Plain", startAndLaunch().getOnion().stringForKey("t"));
	}
}
