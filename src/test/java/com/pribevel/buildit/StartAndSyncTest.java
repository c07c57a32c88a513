/*
 * Robolectric tests of the app's start: an ActivityMain syncs app info, config and files from an
 * AppServer serving a temporary folder, then launches ViewHostActivity. setUp writes the site, and
 * each test starts the server with filters that log, fail or delay chosen requests, then starts
 * the activity. await polls until a condition holds, draining the main looper in between.
 * Singletons and background threads outlive a test, so setUp clears ConfigMgr's preferences and
 * download queue, and tearDown waits for the queue's threads and restores the default uncaught
 * exception handler.
 */
package com.pribevel.buildit;

import static com.pribevel.buildit.HostTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.pribevel.buildit.plugins.BI_TableViewSubMenu;
import com.pribevel.buildit.utils.AUL_DlQueue;
import com.pribevel.protectabednz.MainActivity;
import com.pribevel.stubserver.AppServer;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FilterOutputStream;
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
	/**
	 * Folder under data/ that holds this app's site; the server is started on data/ itself.
	 */
	static final String DOMAIN = "protectabednz.pribevel.com";
	/**
	 * The one PNG image used for every .png file and stock icon on the site, so downloads can be
	 * compared byte for byte.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	// What the first page names: content files and stock icons (TYPE/NAME on the server).
	static final String[] FILES = {"bg.png", "icons/about.png", "about.html"};
	/**
	 * The app saves these as star.png and tab.png in its files dir, which is where the tests read
	 * them back.
	 */
	static final String[] ICONS = {"SBImg/star.png", "tbico/tab.png"};
	// What the start threads throw (ActivityMain's own handler would end the test JVM).
	static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File site;
	private AppServer server;
	/**
	 * Every request as "METHOD /path", added by the log filter on server threads, which is why the
	 * list is synchronized.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The default handler from before the test, restored in tearDown because start replaces it.
	 */
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() throws IOException {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		crashes.clear();
		// The singletons outlive a test: drop the last test's preferences and queue.
		ConfigMgr.getInstance().setShared(null);
		AUL_DlQueue queue = ConfigMgr.getInstance().getUDM().getDlQue();
		queue.getDownloadQueueList().clear();
		queue.getStockIconsDownloadQueueList().clear();
		site = tmp.newFolder("data", DOMAIN);
		write("appinfo.json", "{'secretKey':'YOUR_SECRET_KEY','appServerKey':'k3y','appName':'Protect'}");
		// The config names bg.png, star.png under SBImg, about.html, icons/about.png under cusico
		// and tab.png under tbico: three files and two stock icons, the five downloads the
		// progress bar counts.
		write("config.json", "[{},{'st':'sm','t':'Home','bgFile':'bg.png','SBImg':'star.png','sm':["
				+ "{'st':'f','t':'About','f':'about.html','cusico':'icons/about.png'},{'st':'sm','t':'More','tbico':'tab.png'}]}]");
		for(String f : FILES)
			write("app/files/" + f, f.endsWith(".png") ? PNG : ("<p>" + f + "</p>").getBytes(StandardCharsets.UTF_8));
		for(String i : ICONS)
			write("stock_icons/" + i, PNG);
	}

	@After
	public void tearDown() throws InterruptedException {
		// The queue's download timer may run on for 10 s after a start; it must not reach the next test.
		for(Thread t : Thread.getAllStackTraces().keySet())
			if(Arrays.toString(t.getStackTrace()).contains("AUL_DlQueue"))
				t.join(15000);
		if(server != null)
			server.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private File write(String path, String json) throws IOException {
		return write(path, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private File write(String path, byte[] data) throws IOException {
		File f = new File(site, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		// Every site file gets the same fixed modification time; tests that change a file give it
		// a later one so the app sees it as newer.
		f.setLastModified(1500000000000L);
		return f;
	}

	/** Starts the stand-in on the data dir; it logs every request, and the faults see them before it does. */
	private void serve(Filter... faults) throws IOException {
		List<Filter> filters = new ArrayList<Filter>();
		// Added first so every request is logged, including those a fault answers without calling
		// the chain.
		filters.add(Filter.beforeHandler("log", ex -> requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath())));
		Collections.addAll(filters, faults);
		server = AppServer.start(site.getParentFile(), filters.toArray(new Filter[0]));
	}

	/** What a fault does with the request it takes, in place of the stand-in or around it. */
	private interface Fault {
		void handle(HttpExchange ex, Filter.Chain chain) throws IOException;
	}

	/** Hands the first request "METHOD /path" to fault; every other request goes on as usual. */
	private static Filter once(String request, Fault fault) {
		// A one-element array so the anonymous filter can change it; once it is set, even matching
		// requests pass straight on.
		boolean[] done = {false};
		return new Filter() {
			@Override
			public void doFilter(HttpExchange ex, Chain chain) throws IOException {
				if(done[0] || !request.equals(ex.getRequestMethod() + " " + ex.getRequestURI().getPath())) {
					chain.doFilter(ex);
					return;
				}
				done[0] = true;
				fault.handle(ex, chain);
			}

			@Override
			public String description() {
				return "fault";
			}
		};
	}

	/** Answers the first request "METHOD /path" itself with status and body. */
	private static Filter answerOnce(String request, int status, String body) {
		return once(request, (ex, chain) -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// Sends the status and exact length, writes the body, and close ends the exchange
			// without reaching the server's own handler.
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
	}

	/** Holds the first answer to "METHOD /path" back: its headers for headersMs, then its body for bodyMs more. */
	private static Filter slowOnce(String request, long headersMs, long bodyMs) {
		return once(request, (ex, chain) -> {
			pause(headersMs);
			// A null input stream keeps the request stream as it is; the wrapper waits bodyMs
			// before each body write, while the pause above holds back the headers.
			ex.setStreams(null, new FilterOutputStream(ex.getResponseBody()) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					pause(bodyMs);
					out.write(b, off, len);
				}
			});
			chain.doFilter(ex);
		});
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Keeps the order of first appearance so a test can compare the exact sequence of GETs; HEAD
	 * requests are left out.
	 */
	private List<String> distinctGets() {
		List<String> out = new ArrayList<String>();
		synchronized(requests) {
			for(String r : requests)
				if(r.startsWith("GET ") && !out.contains(r))
					out.add(r);
		}
		return out;
	}

	private static File local(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static String text(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch(IOException e) {
			// null lets await conditions poll for a file that does not exist yet.
			return null;
		}
	}

	/**
	 * Polls every 20 ms for up to 30 s and drains the main looper between polls so that posted UI
	 * work runs. It fails at once if a start thread has crashed, and a last idle runs whatever the
	 * final step posted.
	 */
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

	/** Creates the activity, swaps ActivityMain's exiting handler for a recording one, then starts it (and so the sync). */
	static <T extends ActivityMain> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		// Installed after create, so it replaces the handler ActivityMain sets there before start
		// begins the sync.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		return c.start().postCreate(null).resume().visible();
	}

	private static Intent awaitLaunch(ActivityMain main) {
		Intent[] next = new Intent[1];
		// next[0] keeps the intent once it has been read, because getNextStartedActivity consumes
		// it, while the poll goes on until main is finishing.
		await("ViewHostActivity", () -> (next[0] != null || (next[0] = shadowOf(main).getNextStartedActivity()) != null) && main.isFinishing());
		assertEquals(ViewHostActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Starts MainActivity, waits for its sync to open the first page and shows that page. */
	private static ViewHostActivity startAndLaunch() {
		Intent next = awaitLaunch(start(MainActivity.class, null).get());
		ViewHostActivity host = Robolectric.buildActivity(ViewHostActivity.class, next).setup().get();
		idle();
		return host;
	}

	private static String startAndAwaitDialogTitle() {
		// Resets so that a dialog left by an earlier start cannot satisfy the wait; no activity
		// may have been launched by then.
		ShadowAlertDialog.reset();
		MainActivity main = start(MainActivity.class, null).get();
		await("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// Sets both mobile and Wi-Fi, so a check on either network type sees the same state.
		for(int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	private static <T> List<T> find(View v, Class<T> type, List<T> out) {
		if(type.isInstance(v))
			out.add(type.cast(v));
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	/**
	 * The splash is the view of the MainUiFragment among the activity's fragments.
	 */
	private static View splash(ActivityMain main) {
		for(Fragment f : main.getSupportFragmentManager().getFragments())
			if(f instanceof MainUiFragment)
				return f.getView();
		throw new AssertionError("no MainUiFragment");
	}

	/** Job 1: MainActivity starts and shows its splash image and download progress bar; once closed, the splash takes no more progress. */
	@Test
	public void mainActivityShowsSplash() {
		setOnline(false); // the sync then ends at once, in a dialog
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		View splash = splash(main.get());
		ImageView image = find(splash, ImageView.class, new ArrayList<ImageView>()).get(0);
		assertEquals(R.drawable.default_portrait, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Index 1 is the second ProgressBar in the splash tree; the first-start test reads its max
		// and progress as download counts.
		ProgressBar bar = find(splash, ProgressBar.class, new ArrayList<ProgressBar>()).get(1);
		assertTrue(bar.isShown() && bar.getWidth() > 0);
		await("sync end", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		main.pause().stop().destroy();
		// A UI message sent after destroy must not reach the closed splash, so its bar keeps max
		// 0.
		ConfigMgr.getInstance().sendUIMessage(2, 9);
		idle();
		assertEquals(0, bar.getMax());
	}

	/** Job 1: a first start online fetches app info, config and every file, caches both and opens the first page. */
	@Test
	public void firstStartDownloadsEverythingAndOpensFirstPage() throws IOException {
		serve();
		MainActivity main = start(MainActivity.class, null).get();
		assertTrue(ShadowToast.showedToast("Initializing and checking for updates"));
		ProgressBar bar = find(splash(main), ProgressBar.class, new ArrayList<ProgressBar>()).get(1);
		Intent next = awaitLaunch(main);
		// Five matches the three files plus the two stock icons that the config names.
		assertEquals(5, bar.getMax());
		assertEquals(5, bar.getProgress());
		for(String f : FILES)
			assertArrayEquals(f, Files.readAllBytes(new File(site, "app/files/" + f).toPath()), Files.readAllBytes(local(f).toPath()));
		assertArrayEquals(PNG, Files.readAllBytes(local("star.png").toPath()));
		assertArrayEquals(PNG, Files.readAllBytes(local("tab.png").toPath()));
		SharedPreferences prefs = main.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		// Only the appServerKey pair is checked in the stored app info, while the stored config
		// must equal the served text exactly.
		assertTrue(prefs.getString("com.pribevel.protectabednz_appInfo", "").contains("\"appServerKey\":\"k3y\""));
		assertEquals(text(new File(site, "config.json")), prefs.getString("com.pribevel.protectabednz_config", null));

		ViewHostActivity host = Robolectric.buildActivity(ViewHostActivity.class, next).setup().get();
		idle();
		assertTrue(host.getSupportFragmentManager().findFragmentByTag("activityBody") instanceof BI_TableViewSubMenu);
		List<String> texts = new ArrayList<String>();
		for(TextView t : find(host.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			texts.add(t.getText().toString());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("About", "More")));
	}

	/** Job 2: with the same config date the stored lists are checked again and only the changed file is fetched. */
	@Test
	public void secondStartFetchesOnlyTheChangedFile() throws IOException {
		serve();
		startAndLaunch();
		// A later modification time marks about.html as the only changed file.
		write("app/files/about.html", "<p>changed</p>").setLastModified(1600000000000L);
		// The config keeps its Last-Modified, so a file named only in its new text is not looked for.
		write("config.json", "[{},{'st':'sm','t':'Home','cusico':'new.png','sm':[]}]");
		requests.clear();
		startAndLaunch();
		await("changed file", () -> "<p>changed</p>".equals(text(local("about.html"))));
		// Only these three GETs, in this order, may appear; the unchanged files are checked with
		// HEAD instead.
		assertEquals(Arrays.asList("GET /public_api/appinfo.php", "GET /app/config.json", "GET /app/files/about.html"), distinctGets());
		for(String f : FILES)
			assertTrue(f, requests.contains("HEAD /app/files/" + f));
		assertFalse(requests.contains("HEAD /app/files/new.png"));
	}

	/** Rule of job 2: an app without stock icons stores an empty icon list; its second start still launches. */
	@Test
	public void secondStartWithoutStockIcons() throws IOException {
		write("config.json", "[{},{'st':'sm','t':'Plain','bgFile':'bg.png','sm':[]}]");
		serve();
		startAndLaunch();
		// The second start reads the stored empty icon list, and the title of the host's onion
		// shows it launched.
		assertEquals("Plain", startAndLaunch().getOnion().stringForKey("t"));
	}

	/** Job 3: offline, the cached config is launched; without a cache the "no connection" dialog shows. */
	@Test
	public void offlineStartUsesTheCacheOrShowsNoConnection() throws IOException {
		serve();
		setOnline(false);
		// With no connection and no cache yet, the start must end in the dialog with no launch.
		assertEquals("No Connection", startAndAwaitDialogTitle());
		setOnline(true);
		startAndLaunch();
		setOnline(false);
		requests.clear();
		// The cached config launches offline, and no request reaches the server.
		assertEquals("Home", startAndLaunch().getOnion().stringForKey("t"));
		assertTrue(requests.isEmpty());
	}

	/** Job 3: app info without "data", or a config that is no screen list, shows "no server response"; {"Error":2} falls back to the cached app info. */
	@Test
	public void appInfoWithoutDataOrWithErrorTwo() throws IOException {
		// Each fault answers only once, so later requests reach the served files; the third start
		// then succeeds and fills the cache.
		serve(answerOnce("GET /public_api/appinfo.php", 200, "<html>Welcome to the hotel network</html>"),
				answerOnce("GET /app/config.json", 200, "<html>Welcome to the hotel network</html>"));
		assertEquals("No Server Response", startAndAwaitDialogTitle());
		assertEquals("No Server Response", startAndAwaitDialogTitle());
		startAndLaunch();
		// The server no longer knows the app's key, and the config changed since.
		write("appinfo.json", "{'secretKey':'ROTATED','appServerKey':'k3y'}");
		write("config.json", "[{},{'st':'sm','t':'Home 2','sm':[]}]").setLastModified(1600000000000L);
		// Launching Home 2 shows that the sync went on to fetch the newer config.
		assertEquals("Home 2", startAndLaunch().getOnion().stringForKey("t"));
	}

	/**
	 * Job 3: answers that come late still count until their own 10 s timeout (the config here,
	 * asked for after 5 s, comes at 12 s); once the config request has timed out and the cached
	 * config is launched, its late answer launches nothing more.
	 */
	@Test
	public void lateAnswersCountUntilTheirOwnTimeoutAndNoLater() throws IOException {
		serve();
		startAndLaunch();
		server.stop();
		write("config.json", "[{},{'st':'sm','t':'Home 2','sm':[]}]").setLastModified(1600000000000L);
		serve(slowOnce("GET /public_api/appinfo.php", 5000, 0), slowOnce("GET /app/config.json", 7000, 0));
		assertEquals("Home 2", startAndLaunch().getOnion().stringForKey("t"));

		server.stop();
		write("config.json", "[{},{'st':'sm','t':'Home 3','sm':[]}]").setLastModified(1700000000000L);
		// The headers come after 9 s and each body write waits 3 s more, so the config cannot be
		// complete within the 10 s timeout given above, and the cached Home 2 is launched.
		serve(slowOnce("GET /app/config.json", 9000, 3000));
		MainActivity main = start(MainActivity.class, null).get();
		Intent cached = awaitLaunch(main);
		assertEquals("Home 2", Robolectric.buildActivity(ViewHostActivity.class, cached).setup().get().getOnion().stringForKey("t"));
		pause(5000); // the late config has come by now
		idle();
		// No second launch: the late config must not start another activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Job 4: a download that fails once is fetched again on the retry pass before the app launches. */
	@Test
	public void failedDownloadIsRetriedAndAppLaunches() throws IOException {
		// The first GET of bg.png is answered with 503; the retry pass's second GET is served
		// normally.
		serve(answerOnce("GET /app/files/bg.png", 503, "busy"));
		startAndLaunch();
		assertArrayEquals(PNG, Files.readAllBytes(local("bg.png").toPath()));
		// Exactly two GETs: the failed one and the retry.
		assertEquals(2, Collections.frequency(requests, "GET /app/files/bg.png"));
	}

	/** Job 5: a push message broadcast shows its JSON in a toast. */
	@Test
	public void pushMessageBroadcastShowsToast() throws IOException {
		serve();
		MainActivity main = start(MainActivity.class, null).get();
		// Broadcast on the app's push action with the JSON under the push library's data key; the
		// activity's receiver shows it in a toast.
		main.sendBroadcast(new Intent("com.pribevel.protectabednz.action.PUSH_MESSAGE_RECEIVE")
				.putExtra(BasePushMessageReceiver.JSON_DATA_KEY, "{'alert':'hi'}"));
		idle();
		assertTrue(ShadowToast.showedToast("push message is {'alert':'hi'}"));
		// Still waits for the launch so this test, like the others, ends once the sync has
		// finished.
		awaitLaunch(main);
	}

	/** The app's main activity as its developer fills it in with a push app id (MainActivity sets APP_ID to ""). */
	public static class PushAppActivity extends ActivityMain {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so that ActivityMain's create already sees the key and the
			// push app id.
			setSecretKey("YOUR_SECRET_KEY");
			APP_ID = "PUSH-APP-1";
			super.onCreate(savedInstanceState);
		}
	}

	/** Job 5: with an APP_ID the push manager starts and takes the push event the app was opened with. */
	@Test
	public void pushStartWithAppId() throws IOException {
		serve();
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), PushAppActivity.class).putExtra(PushManager.PUSH_RECEIVE_EVENT, "{}");
		PushAppActivity main = start(PushAppActivity.class, opened).get();
		// The push event extra must be gone from the intent once the push manager has taken it.
		assertFalse(main.getIntent().hasExtra(PushManager.PUSH_RECEIVE_EVENT));
		awaitLaunch(main);
	}
}
