/*
 * Static helpers for the Robolectric tests. startHost points the ConfigMgr and PluginMgr
 * singletons at the test application before it builds ViewHostActivity, and idle drains the main
 * looper so that posted fragment transactions run. The other helpers write files, build images,
 * walk view trees and watch Timer threads. Because the singletons outlive a test, each startHost
 * call overwrites the files dir, the context and the initial config.
 */
package com.pribevel.buildit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts screens the way the app does once the sync has handed over a config. */
public final class HostTestSupport {
	private HostTestSupport() {
	}

	/**
	 * Hands the config (the JSON array: [settings with glHdr/glFtr, body screen]) to PluginMgr as
	 * AppInit.launchApp does, then starts ViewHostActivity on it.
	 */
	public static ActivityController<ViewHostActivity> startHost(String configJson) {
		Application app = RuntimeEnvironment.getApplication();
		// Set first so that everything built afterwards resolves files and resources against this
		// test's application.
		ConfigMgr.getInstance().setFilesDir(app.getFilesDir());
		ConfigMgr.getInstance().setApplicationContext(app);
		PluginMgr.getInstance().setInitialConfig(configJson);
		// setup runs create, start, postCreate, resume and visible; idle then runs the fragment
		// transactions the host posted.
		ActivityController<ViewHostActivity> controller = Robolectric.buildActivity(ViewHostActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts a file into the app's files dir, where the sync saves what it downloads. */
	public static File putFile(String name, byte[] data) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// Makes any missing parent folders, so names with path parts work.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** A real PNG file of the given size (one colour), made with Bitmap.compress. */
	public static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Config JSON written with ' for ". */
	public static String cfg(String json) {
		// Every apostrophe is swapped, so config text cannot hold a literal one; for example
		// {'t':'A'} becomes {"t":"A"}.
		return json.replace('\'', '"');
	}

	/** The fragment the last back stack entry opened (PluginMgr names entries by the fragment tag). */
	public static Fragment topOfBackStack(ViewHostActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 0)
			throw new AssertionError("back stack is empty");
		// Uses the top entry's name as a fragment tag, so this works only while entries are named
		// after the tags of the fragments they add.
		return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
	}

	/** The live threads of java.util.Timer objects. */
	public static Set<Thread> timerThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its thread Timer-N unless it is given a name, so named timers
			// are not counted.
			if (thread.isAlive() && thread.getName().startsWith("Timer-"))
				threads.add(thread);
		}
		return threads;
	}

	/** Fails if a Timer thread that was not in before is still alive after a short wait. */
	public static void assertTimersEnded(Set<Thread> before) throws InterruptedException {
		Set<Thread> left = timerThreads();
		left.removeAll(before);
		// Gives each new timer thread up to 2 s to end before the survivors are counted.
		for (Thread timer : left)
			timer.join(2000);
		left.removeIf(timer -> !timer.isAlive());
		// Comparing with an empty set makes a failure list the threads that are still alive.
		assertEquals(Set.of(), left);
	}

	/** First view of the given class in a view tree, depth first; null if none. */
	public static <T extends View> T find(View view, Class<T> type) {
		// The view itself is checked first, so find on a Button returns that Button.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
