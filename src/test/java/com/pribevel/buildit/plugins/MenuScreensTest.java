/*
 * Robolectric tests for the menu screens: icon grid, button grid, table list and tab bar. Configs
 * are written with single quotes and passed through HostTestSupport.cfg before startHost. Views
 * are found by walking the body fragment's tree with all and texts. Navigation is checked with
 * topOfBackStack after idle, or by reading intents the shadow activity recorded. Menus write
 * action-bar, tab-bar and orientation settings into the process-wide ConfigMgr singleton, so
 * resetSharedState puts fixed values back after every test to keep later tests from inheriting
 * them.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.HostTestSupport.assertTimersEnded;
import static com.pribevel.buildit.HostTestSupport.cfg;
import static com.pribevel.buildit.HostTestSupport.find;
import static com.pribevel.buildit.HostTestSupport.idle;
import static com.pribevel.buildit.HostTestSupport.png;
import static com.pribevel.buildit.HostTestSupport.putFile;
import static com.pribevel.buildit.HostTestSupport.startHost;
import static com.pribevel.buildit.HostTestSupport.timerThreads;
import static com.pribevel.buildit.HostTestSupport.topOfBackStack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.ViewHostActivity;
import com.pribevel.buildit.controls.icoSzImageButton.AUL_IcoSzM;
import com.pribevel.buildit.controls.icoSzImageButton.AUL_IcoSzNL;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** Entries: a blank pad cell comes first in portrait; "blnk" shows as an empty cell. */
	private static final String GRID_ENTRIES = "'sm':[{'st':'useCfgID','t':'One','cusico':'i.png'},"
			+ "{'st':'useCfgID','t':'Two','SBImg':'i.png'},{'st':'blnk','t':'Three'}]";

	/**
	 * Runs after each test, whether it passed or failed.
	 */
	@After
	public void resetSharedState() {
		// Menus write these into the process-wide ConfigMgr.
		ConfigMgr.getInstance().setShowActionBar(false);
		ConfigMgr.getInstance().setTabBarControlsOrientation(false);
		ConfigMgr.getInstance().setOrientation(1);
	}

	private static ActivityController<ViewHostActivity> host(String body) throws Exception {
		// Written on every start, so any config here that names i.png finds an 8x8 image.
		putFile("i.png", png(8, 8));
		return startHost(cfg("[{}," + body + "]"));
	}

	private static ViewHostActivity start(String body) throws Exception {
		return host(body).get();
	}

	private static View bodyView(ViewHostActivity activity) {
		// The menu under test is always the fragment tagged "activityBody".
		return activity.getSupportFragmentManager().findFragmentByTag("activityBody").getView();
	}

	/** Every view of the given class in a view tree. */
	private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
		// isInstance matches subclasses and the root view itself.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), type, found);
		}
		// Returns the list it was given, so callers can pass a fresh list inline and use the
		// result directly.
		return found;
	}

	private static List<String> texts(View view, int visibility) {
		List<String> texts = new ArrayList<>();
		for (TextView text : all(view, TextView.class, new ArrayList<>())) {
			// Buttons are skipped. Only a view's own visibility is compared, not its parents', so
			// an INVISIBLE placeholder inside a visible cell is still found.
			if (!(text instanceof Button) && text.getVisibility() == visibility)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	/** Job 9: the icon grid lays out its entries for the orientation and opens the tapped one. */
	@Test
	public void iconGridShowsEntriesForOrientationAndOpensTappedIcon() throws Exception {
		// Portrait uses gvNR x gvNC, a 2x2 grid, with one pad cell from gvPBlnkIcos. Landscape
		// uses gvNLR x gvNLC, one row of four. Header and footer are plain "useCfgID" entries.
		String body = "{'st':'igsm','gvNR':2,'gvNC':2,'gvPBlnkIcos':1,'gvNLR':1,'gvNLC':4,'icoSz':'icoSzM','gvHIT':0,"
				+ "'scHdr':{'st':'useCfgID'},'scFtr':{'st':'useCfgID'}," + GRID_ENTRIES + "}";
		ActivityController<ViewHostActivity> host = host(body);
		View grid = bodyView(host.get());
		List<AUL_IcoSzM> icons = all(grid, AUL_IcoSzM.class, new ArrayList<>());
		// Only One and Two become icons; the pad cell and the "blnk" entry do not.
		assertEquals(2, icons.size());
		// An icon's grandparent is its row, and the row's parent holds all rows.
		ViewGroup row = (ViewGroup) icons.get(0).getParent().getParent();
		assertEquals(2, ((ViewGroup) row.getParent()).getChildCount());
		assertEquals(2, row.getChildCount());
		// Portrait: the pad cell and the "blnk" entry are empty; header and footer show their type.
		assertEquals(List.of("Empty Space", "Empty Space"), texts(grid, View.INVISIBLE));
		assertEquals(List.of("One", "Two", "useCfgID", "useCfgID"), texts(grid, View.VISIBLE));
		assertNotNull(icons.get(0).getDrawable());

		icons.get(0).performClick();
		idle();
		assertTrue(topOfBackStack(host.get()) instanceof BI_ConfigFromScreenID);

		// Landscape: one row of four, no pad cell; the opened screen stays in the grid's layout.
		RuntimeEnvironment.setQualifiers("+land");
		host.recreate();
		idle();
		// isAttachedToWindow requires the restored screen to be inside the window, not merely
		// added to the FragmentManager.
		assertTrue(topOfBackStack(host.get()).getView().isAttachedToWindow());
		icons = all(bodyView(host.get()), AUL_IcoSzM.class, new ArrayList<>());
		row = (ViewGroup) icons.get(0).getParent().getParent();
		assertEquals(1, ((ViewGroup) row.getParent()).getChildCount());
		assertEquals(4, row.getChildCount());
		// With no pad cell, the first icon sits in the first cell of the row.
		assertEquals(row.getChildAt(0), icons.get(0).getParent());

		// Built from a layout, an icon keeps the layout's attributes.
		AUL_IcoSzM inflated = new AUL_IcoSzM(host.get(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@+id/Legal").build());
		assertEquals(R.id.Legal, inflated.getId());
	}

	/** Icon sizes icoSzN and icoSzL give square buttons, any other size the icon at its own size; gvHIT hides titles. */
	@Test
	public void iconGridSizesAndHiddenTitles() throws Exception {
		// Both sizes must give the same result: square buttons with the image as background.
		for (String size : new String[] {"icoSzN", "icoSzL"}) {
			View grid = bodyView(start("{'st':'igsm','gvNR':2,'gvNC':2,'icoSz':'" + size + "','gvHIT':1," + GRID_ENTRIES + "}"));
			List<AUL_IcoSzNL> icons = all(grid, AUL_IcoSzNL.class, new ArrayList<>());
			assertEquals(2, icons.size());
			assertTrue(icons.get(0).getLayoutParams().width > 0);
			assertEquals(icons.get(0).getLayoutParams().width, icons.get(0).getLayoutParams().height);
			assertTrue(icons.get(0).getBackground() instanceof BitmapDrawable);
			// With gvHIT 1 no visible title remains.
			assertEquals(List.of(), texts(grid, View.VISIBLE));
		}
		// No icoSz is given, so the icon keeps the image at its own size.
		View grid = bodyView(start("{'st':'igsm','gvNR':1,'gvNC':2,'gvHIT':1," + GRID_ENTRIES + "}"));
		ImageButton icon = all(grid, ImageButton.class, new ArrayList<>()).get(0);
		// i.png is 8x8, so an unscaled drawable reports 8 for both sides.
		assertEquals(8, icon.getDrawable().getIntrinsicWidth());
		assertEquals(8, icon.getDrawable().getIntrinsicHeight());
	}

	/**
	 * Job 10: the button grid shows its entries as buttons with their tile, gradient and shading,
	 * and opens the tapped one; its wait for the buttons' size leaves no timer behind; a grid
	 * without entries shows none.
	 */
	@Test
	public void buttonGridShowsStyledButtonsAndOpensTappedOne() throws Exception {
		putFile("tile.png", png(16, 16));
		// Snapshots the timer threads first, so assertTimersEnded only judges threads started by
		// this grid.
		Set<Thread> timersBefore = timerThreads();
		// Only the first entry has a tile image; the numeric style codes pass through unchanged.
		ActivityController<ViewHostActivity> host = host("{'st':'bgsm','gvNR':2,'gvNC':2,'gvPBlnkIcos':1,'icoGradTyp':1,'icoStrokTyp':0,"
				+ "'icoShadTyp':4,'sm':[{'st':'useCfgID','t':'One','icoCusBGTileImg':'tile.png'},{'st':'useCfgID','t':'Two'}]}");
		ViewHostActivity activity = host.get();
		List<Button> buttons = all(bodyView(activity), Button.class, new ArrayList<>());
		assertEquals(2, buttons.size());
		assertEquals("One", buttons.get(0).getText().toString());
		assertEquals("Two", buttons.get(1).getText().toString());
		// Two invisible "Empty Space" placeholders fill the grid cells that no entry uses.
		assertEquals(List.of("Empty Space", "Empty Space"), texts(bodyView(activity), View.INVISIBLE));

		// Once the buttons are measured, each gets the layered background: tile, gradient, shading.
		long end = System.currentTimeMillis() + 5000;
		while (!(buttons.get(1).getBackground() instanceof LayerDrawable) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		LayerDrawable background = (LayerDrawable) buttons.get(1).getBackground();
		assertEquals(3, background.getNumberOfLayers());
		// The bottom layer must be a bitmap.
		assertTrue(background.getDrawable(0) instanceof BitmapDrawable);
		// Every timer thread started after the snapshot must have ended.
		assertTimersEnded(timersBefore);

		buttons.get(1).performClick();
		idle();
		assertTrue(topOfBackStack(activity) instanceof BI_ConfigFromScreenID);
		// After a rotation the opened screen is back in the grid's layout.
		host.recreate();
		idle();
		assertTrue(topOfBackStack(host.get()).getView().isAttachedToWindow());

		// A grid with no "sm" entries produces no buttons.
		assertEquals(List.of(), all(bodyView(start("{'st':'bgsm','gvNR':1,'gvNC':1}")), Button.class, new ArrayList<>()));
	}

	/** Job 11: one row per entry; a screen entry opens on the back stack, an action entry runs its action. */
	@Test
	public void tableListOpensScreensAndRunsActions() throws Exception {
		// The middle entry is an action entry that carries its URL under its own type key.
		ViewHostActivity activity = start("{'st':'sm','sm':[{'st':'useCfgID','t':'One'},"
				+ "{'st':'opnURLExtAppBtn','t':'Site','opnURLExtAppBtn':'http://site.example/'},{'st':'useCfgID','t':'Three'}]}");
		ListView table = find(bodyView(activity), ListView.class);
		assertEquals(3, table.getAdapter().getCount());
		assertEquals("Site", ((TextView) table.getAdapter().getView(1, null, table)).getText().toString());

		// The shadow's performItemClick calls the list's item click listener for that position.
		shadowOf(table).performItemClick(0);
		idle();
		assertTrue(topOfBackStack(activity) instanceof BI_ConfigFromScreenID);

		shadowOf(table).performItemClick(1);
		// An action entry pushes no screen; it starts an external ACTION_VIEW for its URL.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://site.example/", started.getDataString());

		// A list opened from a grid, covered by another screen and shown again by Back, keeps its rows.
		activity = start("{'st':'igsm','gvNR':1,'gvNC':2,'icoSz':'icoSzM','sm':[{'st':'sm','t':'List','cusico':'i.png',"
				+ "'sm':[{'st':'useCfgID','t':'Row'}]},{'st':'useCfgID','t':'Other','cusico':'i.png'}]}");
		List<AUL_IcoSzM> icons = all(bodyView(activity), AUL_IcoSzM.class, new ArrayList<>());
		// Opens the "sm" list entry; the grid's 250 ms tap limit is why the wait comes before the
		// second tap.
		icons.get(0).performClick();
		idle();
		BI_TableViewSubMenu list = (BI_TableViewSubMenu) topOfBackStack(activity);
		Thread.sleep(300); // a grid takes one tap each 250 ms
		icons.get(1).performClick();
		idle();
		assertTrue(topOfBackStack(activity) instanceof BI_ConfigFromScreenID);
		// Popping the second screen shows the list again, rebuilding its view.
		activity.getSupportFragmentManager().popBackStackImmediate();
		idle();
		// The rebuilt list must still have its one row.
		assertEquals(1, find(list.getView(), ListView.class).getAdapter().getCount());
	}

	/** Job 12: one tab per titled entry; pager and tabs follow each other; email and .mp4 entries leave the app. */
	@Test
	public void tabBarFollowsPagerAndRunsActions() throws Exception {
		putFile("tab.png", png(8, 8));
		// Five entries, one of them untitled; only titled entries get tabs, so the bar should have
		// four.
		ViewHostActivity activity = start("{'st':'tbm','sm':[{'st':'useCfgID','t':'A','tbico':'tab.png'},{'st':'useCfgID'},"
				+ "{'st':'useCfgID','t':'B'},{'st':'sndEmlBtn','t':'Mail','sndEmlBtn':'a@site.example'},"
				+ "{'st':'w','t':'Film','w':'http://site.example/film.mp4'}]}");
		ActionBar bar = activity.getActionBar();
		assertEquals(4, bar.getTabCount());
		View tab0 = bar.getTabAt(0).getCustomView();
		// The tab title has a leading space before its text.
		assertEquals(" A", find(tab0, TextView.class).getText().toString());
		assertNotNull(find(tab0, ImageView.class).getDrawable());

		ViewPager pager = find(bodyView(activity), ViewPager.class);
		// Moving the pager must move the selected tab, and selecting a tab must move the pager
		// back.
		pager.setCurrentItem(1);
		idle();
		assertEquals(1, bar.getSelectedNavigationIndex());
		bar.selectTab(bar.getTabAt(0));
		idle();
		assertEquals(0, pager.getCurrentItem());

		// Tab 2 is the email entry. Its intent is wrapped in a chooser, with a mailto address
		// inside.
		bar.selectTab(bar.getTabAt(2));
		idle();
		assertEquals("mailto:a@site.example",
				((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		bar.selectTab(bar.getTabAt(3));
		idle();
		// Tab 3, the .mp4 entry, opens its URL outside the app.
		assertEquals("http://site.example/film.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
		// Neither action tab moves the pager off page 0.
		assertEquals(0, pager.getCurrentItem());
	}

	/** A tab bar opened again from a menu shows its own tabs once, not on top of the earlier ones. */
	@Test
	public void tabBarOpenedAgainKeepsOneSetOfTabs() throws Exception {
		ViewHostActivity activity = start("{'st':'igsm','gvNR':1,'gvNC':1,'icoSz':'icoSzM','sm':[{'st':'tbm','t':'Tabs','cusico':'i.png',"
				+ "'sm':[{'st':'useCfgID','t':'A'},{'st':'useCfgID','t':'B'}]}]}");
		// Opens and closes the tab bar twice; the second opening must still show exactly two tabs,
		// not four.
		for (int open = 0; open < 2; open++) {
			all(bodyView(activity), AUL_IcoSzM.class, new ArrayList<>()).get(0).performClick();
			idle();
			assertEquals(2, activity.getActionBar().getTabCount());
			activity.getSupportFragmentManager().popBackStackImmediate();
			idle();
		}
	}
}
