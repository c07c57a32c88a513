// The start command's host: runs the app under Robolectric as its Android host, the way its users
// start it, on a common phone's screen (360x640 dp, xhdpi). It starts the app's stand-in server on
// the sample app in stubs/sampleapp, launches MainActivity, lets the sync run, opens the first page
// in ViewHostActivity, prints what that page shows (top to bottom, lists with all their rows,
// tappable entries in [brackets]), writes a PNG of it to target/first-page.png and prints the
// warnings and errors the app logged. Run: mvn -B test -Pstart
package com.pribevel.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.buildit.ViewHostActivity;
import com.pribevel.protectabednz.MainActivity;
import com.pribevel.stubserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE graphics mode makes drawing the decor view into a Bitmap produce real pixels for the PNG;
 * the qualifiers give the screen that layout is measured against.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
	/**
	 * Upper bound on waiting for the first page, in milliseconds; the timeout message divides it
	 * by 1000, so 60000 reads as 60 s.
	 */
	private static final long SYNC_WAIT_MS = 60000;

	@Test
	public void run() throws Exception {
		// The server is up before MainActivity starts so the sync can reach it, and the finally
		// block stops it whatever happens.
		AppServer server = AppServer.start(new File("stubs/sampleapp"));
		// Clearing here leaves only this run's entries for the warning dump at the end.
		ShadowLog.clear();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			System.out.println("Started MainActivity; syncing with the app's server...");
			Intent firstPage = null;
			long end = System.currentTimeMillis() + SYNC_WAIT_MS;
			// Each pass runs the main-looper tasks the sync has posted, then takes the next
			// started-activity intent; intents for other activities are consumed and dropped. The
			// 100 ms sleep lets background work progress, so the limit allows about 600 passes.
			while (firstPage == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				firstPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (firstPage != null && !ViewHostActivity.class.getName().equals(firstPage.getComponent().getClassName()))
					firstPage = null;
				Thread.sleep(100);
			}
			if (firstPage == null)
				throw new AssertionError("The app did not open its first page within " + SYNC_WAIT_MS / 1000 + " s");
			// Starting ViewHostActivity from the captured intent hands it whatever extras the app
			// put there.
			ViewHostActivity host = Robolectric.buildActivity(ViewHostActivity.class, firstPage).setup().get();
			// Runs work posted during setup, such as layout, before the tree is read.
			shadowOf(Looper.getMainLooper()).idle();
			View root = host.getWindow().getDecorView();
			System.out.println("First page:");
			print(root, "  ", false);
			// The bitmap takes the decor view's laid-out size; at xhdpi (2 px per dp) a full
			// 360x640 dp screen comes to 720x1280 px.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/first-page.png")) {
				// PNG is lossless, so the quality value of 100 has no effect.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/first-page.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		} finally {
			server.stop();
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				// Log.WARN is 5 and Log.ERROR is 6, so verbose, debug and info entries are
				// skipped, and anything above WARN prints as E/.
				if (item.type < Log.WARN)
					continue;
				// Walks the cause chain to its innermost throwable, which is printed in
				// parentheses after the message.
				Throwable cause = item.throwable;
				while (cause != null && cause.getCause() != null)
					cause = cause.getCause();
				System.out.println("app log " + (item.type == Log.WARN ? "W/" : "E/") + item.tag + ": " + item.msg
						+ (cause != null ? " (" + cause + ")" : ""));
			}
		}
	}

	// prints the texts, buttons, images and pages the view tree shows, children from top to bottom;
	// a list prints all its rows, tappable when it has an item click listener
	private static void print(View view, String indent, boolean tappable) {
		// An invisible or gone view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Tappable is passed down, so every text inside a clickable list row prints in brackets.
		boolean button = tappable || view.isClickable();
		// Buttons and edit fields extend TextView, so they print here; a TextView with empty text
		// prints nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + (button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		else if (view instanceof WebView)
			System.out.println(indent + "page: " + ((WebView) view).getUrl());
		else if (view instanceof ImageView && button)
			System.out.println(indent + "[image button]");
		// Checked before ViewGroup because an AdapterView is one. This branch walks the adapter's
		// rows instead of the attached children, so on-screen rows are not printed twice.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			// For example, "list of 25 (8 on screen):" when only eight rows are attached.
			System.out.println(indent + "list of " + adapter.getCount() + " (" + list.getChildCount() + " on screen):");
			// getView with no convertView builds a fresh, unlaid-out row for each position, so
			// off-screen rows print too. Their children all have top and left 0 and keep their
			// order under the stable sort.
			for (int i = 0; i < adapter.getCount(); i++)
				print(adapter.getView(i, null, list), indent + "  ", tappable || list.getOnItemClickListener() != null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			List<View> children = new ArrayList<>();
			for (int i = 0; i < group.getChildCount(); i++)
				children.add(group.getChildAt(i));
			// Sorting by top, then left, gives reading order: two children at top 0 with left 200
			// and left 0 print the left one first.
			children.sort(Comparator.comparingInt(View::getTop).thenComparingInt(View::getLeft));
			for (View child : children)
				print(child, indent, tappable);
		}
	}
}
