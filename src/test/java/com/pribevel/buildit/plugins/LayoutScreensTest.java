/*
 * Robolectric tests that start ViewHostActivity from a JSON array and inspect the view tree of the
 * fragment tagged "activityBody". The first array element is an empty object and the second is the
 * screen under test. Each test writes its PNG files through HostTestSupport first, so the images
 * the config names exist when the views are built. JSON helpers build the entries and custom
 * buttons, and assertPlaced checks button boxes scaled from 768x1024 units. tapOpens is the shared
 * navigation check: it clicks, drains pending work, and requires exactly one new back stack entry
 * showing the expected plugin class.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.HostTestSupport;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.ViewHostActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 13-16: split screen, single button, custom layout buttons, three-layer swiping menu. */
@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {

	/**
	 * Renders a w by h bitmap filled with blue and stores its PNG bytes under name, so a config
	 * naming that file finds a decodable image; tests call it before host().
	 */
	static void png(String name, int w, int h) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		HostTestSupport.putFile(name, out.toByteArray());
	}

	/**
	 * Puts the screen JSON second, after an empty object, and returns the started activity.
	 */
	static ViewHostActivity host(String body) {
		return HostTestSupport.startHost("[{}," + body + "]").get();
	}

	/**
	 * Every screen here is reached through the fragment registered under the tag "activityBody",
	 * cast to Plugin.
	 */
	static Plugin body(ViewHostActivity a) {
		return (Plugin) a.getSupportFragmentManager().findFragmentByTag("activityBody");
	}

	/** Taps the view and checks that the screen it names is open on the back stack. */
	static void tapOpens(ViewHostActivity a, View tap, Class<?> screen) {
		FragmentManager fm = a.getSupportFragmentManager();
		// Counting before the click keeps the check relative, so it still holds when earlier taps
		// already pushed entries.
		int before = fm.getBackStackEntryCount();
		tap.performClick();
		// The click only schedules the fragment change; idling runs it before the back stack is
		// read.
		HostTestSupport.idle();
		assertEquals(before + 1, fm.getBackStackEntryCount());
		Plugin opened = PluginMgr.getInstance().getCurrentPlugin();
		assertEquals(screen, opened.getClass());
		// isShown needs the view and all its ancestors to be visible and attached, so a screen
		// added into a hidden container fails here.
		assertTrue(opened.isAdded() && opened.getView().isShown());
	}

	/**
	 * Builds an entry with only st and t; the title goes in unescaped, so it must not contain
	 * quotes.
	 */
	static String entry(String type, String title) {
		return "{\"st\":\"" + type + "\",\"t\":\"" + title + "\"}";
	}

	// Job 13
	@Test
	public void splitScreenStacksEntriesEquallyOverBackground() throws Exception {
		png("split.png", 40, 60);
		// Three panes: two "sbsm" groups wrapping one entry each, then one bare "useCfgID" entry.
		ViewHostActivity a = host("{\"st\":\"spltSc\",\"bgFile\":\"split.png\",\"sm\":["
				+ "{\"st\":\"sbsm\",\"sm\":[" + entry("useCfgID", "One") + "]},"
				+ "{\"st\":\"sbsm\",\"sm\":[" + entry("plgn1", "Two") + "]},"
				+ entry("useCfgID", "Three") + "]}");
		ViewGroup root = (ViewGroup) body(a).getView();
		// Child 0 is the background image loaded from bgFile; child 1 is the column of panes.
		assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
		LinearLayout panes = (LinearLayout) root.getChildAt(1);
		assertEquals(3, panes.getChildCount());
		int h = panes.getChildAt(0).getHeight();
		// Equal split: three equal panes must fill the column to within 3 px, one pixel of
		// rounding per pane; a 1000 px column gives 333, 333 and 334.
		assertTrue(h > 0 && Math.abs(h * 3 - panes.getHeight()) <= 3);
		for (int i = 1; i < 3; i++) {
			assertEquals(h, panes.getChildAt(i).getHeight(), 1);
			// Each pane starts where the one above ends, so there are no gaps or overlaps.
			assertEquals(panes.getChildAt(i - 1).getBottom(), panes.getChildAt(i).getTop());
		}
		// The second pane is an "sbsm" group, so its first child is the button for its only entry,
		// the "plgn1" one titled Two.
		Button second = (Button) ((ViewGroup) panes.getChildAt(1)).getChildAt(0);
		assertEquals("Two", second.getText().toString());
		tapOpens(a, second, PluginTemplate.class);
	}

	// Job 14
	@Test
	public void singleButtonOpensFirstEntry() {
		ViewHostActivity a = host("{\"st\":\"sbsm\",\"sm\":[" + entry("useCfgID", "Go") + ","
				+ entry("plgn1", "Other") + "]}");
		ViewGroup root = (ViewGroup) body(a).getView();
		// Only one child: the second entry, "Other", produces no view.
		assertEquals(1, root.getChildCount());
		Button button = (Button) root.getChildAt(0);
		assertEquals("Go", button.getText().toString());
		tapOpens(a, button, BI_ConfigFromScreenID.class);
	}

	/**
	 * Builds a custom-layout button. bx/by/bw/bh give the portrait box and blx/bly/blw/blh the
	 * landscape box, both in 768x1024 units, and every button uses btn.png.
	 */
	static String button(String type, int x, int y, int w, int h, int lx, int ly, int lw, int lh) {
		return "{\"st\":\"" + type + "\",\"cusico\":\"btn.png\",\"bx\":" + x + ",\"by\":" + y + ",\"bw\":" + w
				+ ",\"bh\":" + h + ",\"blx\":" + lx + ",\"bly\":" + ly + ",\"blw\":" + lw + ",\"blh\":" + lh + "}";
	}

	/** Checks the buttons sit at the 768x1024 positions (x, y, w, h per button) scaled to the screen. */
	static void assertPlaced(ViewHostActivity a, ViewGroup buttons, int[][] expected) {
		// Width factor is screen width over 768; at 480 px wide it is 0.625, so bx 384 becomes
		// 240.
		float wm = ConfigMgr.getInstance().getWidth(a) / 768f;
		// The expected height factor divides by 1024 plus the container's top padding, so a padded
		// container gets a smaller factor; 800 px high with no padding gives 0.78125.
		float hm = ConfigMgr.getInstance().getHeight(a) / (1024f + buttons.getPaddingTop());
		assertEquals(expected.length, buttons.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttons.getChildAt(i).getLayoutParams();
			// The cast truncates rather than rounds, so the expected margins and sizes match only
			// under the same truncation.
			assertEquals((int) (expected[i][0] * wm), lp.leftMargin);
			assertEquals((int) (expected[i][1] * hm), lp.topMargin);
			assertEquals((int) (expected[i][2] * wm), lp.width);
			assertEquals((int) (expected[i][3] * hm), lp.height);
		}
	}

	// Job 15
	@Test
	public void customLayoutButtonsArePlacedAndOpenTheirEntries() throws Exception {
		png("clbmBg.png", 30, 40);
		png("btn.png", 20, 10);
		// The landscape boxes are small distinct numbers unlike the portrait ones, so using the
		// wrong set shows up in the second half of the test.
		String sm = "\"sm\":[" + button("useCfgID", 0, 0, 384, 256, 10, 20, 30, 40) + ","
				+ button("plgn1", 384, 512, 192, 128, 50, 60, 70, 80) + "]";
		ViewHostActivity a = host("{\"st\":\"clbm\",\"bgFile\":\"clbmBg.png\"," + sm + "}");
		ViewGroup root = (ViewGroup) body(a).getView();
		assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
		ViewGroup buttons = (ViewGroup) root.getChildAt(1);
		assertPlaced(a, buttons, new int[][] {{0, 0, 384, 256}, {384, 512, 192, 128}});
		// The button background comes from the entry's cusico image.
		assertNotNull(buttons.getChildAt(0).getBackground());
		tapOpens(a, buttons.getChildAt(1), PluginTemplate.class);

		// A landscape screen (vOr 3) places the buttons from their blx/bly/blw/blh.
		a = host("{\"st\":\"clbm\",\"vOr\":3," + sm + "}");
		buttons = (ViewGroup) ((ViewGroup) body(a).getView()).getChildAt(1);
		// With vOr 3 the expected boxes are the blx/bly/blw/blh values, not bx/by/bw/bh.
		assertPlaced(a, buttons, new int[][] {{10, 20, 30, 40}, {50, 60, 70, 80}});
	}

	@Test
	public void customLayoutMenuKeepsOpenedEntryWhenRecreated() {
		// startHost returns the controller here, not just the activity, so the activity can be
		// recreated later.
		ActivityController<ViewHostActivity> c = HostTestSupport.startHost("[{},{\"st\":\"clbm\",\"sm\":["
				+ button("useCfgID", 0, 0, 384, 256, 0, 0, 384, 256) + "]}]");
		tapOpens(c.get(), ((ViewGroup) ((ViewGroup) body(c.get()).getView()).getChildAt(1)).getChildAt(0),
				BI_ConfigFromScreenID.class);
		// recreate tears down and rebuilds the activity as a configuration change does, and the
		// FragmentManager restores the fragments.
		c.recreate();
		HostTestSupport.idle();
		for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			// Every restored fragment, the menu body and the opened screen alike, must end up
			// shown; one restored into a detached or hidden container fails.
			assertTrue(f + " shown", f.getView().isShown());
		}
	}

	// Job 16
	@Test
	public void threeLayerMenuShowsThreeLayersWithParallaxAndOpensTappedEntry() throws Exception {
		png("bg1.png", 50, 40);
		png("bg2.png", 60, 40);
		png("back.png", 80, 40);
		png("top.png", 40, 40);
		// The same entry is used three times, each giving one image for the back row and one for
		// the top row.
		String entry = "{\"st\":\"useCfgID\",\"tlsMImgBk\":\"back.png\",\"tlsMImgTop\":\"top.png\"}";
		ViewHostActivity a = host("{\"st\":\"tlsM\",\"tlsMBGImgs\":[\"bg1.png\",\"bg2.png\"],\"sm\":[" + entry + ","
				+ entry + "," + entry + "]}");
		FrameLayout root = (FrameLayout) body(a).getView();
		// Child 0 is the strip of background images named in tlsMBGImgs.
		LinearLayout strip = (LinearLayout) root.getChildAt(0);
		assertEquals(2, strip.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertNotNull(((ImageView) strip.getChildAt(i)).getDrawable());
		}
		// Child 1 scrolls the back row and child 2 the top row; each holds one container of
		// per-entry cells.
		android.widget.HorizontalScrollView backScroll = (android.widget.HorizontalScrollView) root.getChildAt(1);
		android.widget.HorizontalScrollView topScroll = (android.widget.HorizontalScrollView) root.getChildAt(2);
		ViewGroup backs = (ViewGroup) backScroll.getChildAt(0);
		ViewGroup tops = (ViewGroup) topScroll.getChildAt(0);
		assertEquals(3, backs.getChildCount());
		assertEquals(3, tops.getChildCount());
		for (int i = 0; i < 3; i++) {
			for (ViewGroup row : new ViewGroup[] {backs, tops}) {
				// Each cell is a container whose first child is the image.
				ImageView image = (ImageView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
				assertNotNull(image.getDrawable());
				assertTrue(image.isShown() && image.getWidth() > 0 && image.getHeight() > 0);
			}
		}
		// Parallax: scrolling the top row to 200 must move the back row to half of that (100) and
		// the background strip to a quarter (50).
		topScroll.scrollTo(200, 0);
		assertEquals(100, backScroll.getScrollX());
		assertEquals(50, strip.getScrollX());
		// Taps the second entry's top image.
		tapOpens(a, ((ViewGroup) tops.getChildAt(1)).getChildAt(0), BI_ConfigFromScreenID.class);
	}
}
