// The start command's host: runs the app under Robolectric as its Android host, the way its users
// start it. It starts the app's stand-in server on the sample app in stubs/sampleapp, launches
// MainActivity, lets the sync run, opens the first page in ViewHostActivity, prints what that page
// shows and writes a PNG of it to target/first-page.png. Run: mvn -B test -Pstart
package com.pribevel.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.buildit.ViewHostActivity;
import com.pribevel.protectabednz.MainActivity;
import com.pribevel.stubserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private static final long SYNC_WAIT_MS = 60000;

	@Test
	public void run() throws Exception {
		AppServer server = AppServer.start(new File("stubs/sampleapp"));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			System.out.println("Started MainActivity; syncing with the app's server...");
			Intent firstPage = null;
			long end = System.currentTimeMillis() + SYNC_WAIT_MS;
			while (firstPage == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				firstPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (firstPage != null && !ViewHostActivity.class.getName().equals(firstPage.getComponent().getClassName()))
					firstPage = null;
				Thread.sleep(100);
			}
			if (firstPage == null)
				throw new AssertionError("The app did not open its first page within " + SYNC_WAIT_MS / 1000 + " s");
			ViewHostActivity host = Robolectric.buildActivity(ViewHostActivity.class, firstPage).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View root = host.getWindow().getDecorView();
			System.out.println("First page:");
			print(root, "  ");
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/first-page.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/first-page.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		} finally {
			server.stop();
		}
	}

	// prints the texts, buttons, images and pages the view tree shows
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String kind = view.isClickable() ? "button" : null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + (kind != null ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		else if (view instanceof WebView)
			System.out.println(indent + "page: " + ((WebView) view).getUrl());
		else if (view instanceof ImageView && kind != null)
			System.out.println(indent + "[image button]");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
