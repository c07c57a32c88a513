/*
 * Robolectric tests that drive ViewHostActivity with configs handed over by
 * HostTestSupport.startHost, then inspect the fragments found by their tags (activityHeader,
 * activityBody, activityFooter, Legal) and the back stack. Each config is a JSON array written
 * with single quotes, which cfg turns into double quotes: the first element holds settings such as
 * glHdr and glFtr, the second the body screen. ConfigMgr and PluginMgr are process-wide
 * singletons, so state a test leaves there reaches the next test; the After method resets the
 * flags the tab bar switches on.
 */
package com.pribevel.buildit;

import static com.pribevel.buildit.HostTestSupport.cfg;
import static com.pribevel.buildit.HostTestSupport.find;
import static com.pribevel.buildit.HostTestSupport.idle;
import static com.pribevel.buildit.HostTestSupport.putFile;
import static com.pribevel.buildit.HostTestSupport.startHost;
import static com.pribevel.buildit.HostTestSupport.topOfBackStack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.controls.AUL_BackBar;
import com.pribevel.buildit.plugins.BI_ButtonGridSubMenu;
import com.pribevel.buildit.plugins.BI_ConfigFromScreenID;
import com.pribevel.buildit.plugins.BI_LegalNoticeView;
import com.pribevel.buildit.plugins.BI_SingleButtonMenu;
import com.pribevel.buildit.plugins.BI_TabBarMenu;
import com.pribevel.buildit.plugins.BI_TableViewSubMenu;
import com.pribevel.buildit.plugins.BI_UserLoginView;
import com.pribevel.buildit.widgets.AUL_LegalFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostNavigationTest {

	@After
	public void resetSharedState() {
		// The tab bar switches these on in the process-wide ConfigMgr.
		ConfigMgr.getInstance().setShowActionBar(false);
		ConfigMgr.getInstance().setTabBarControlsOrientation(false);
	}

	/**
	 * Job 6: glHdr on top, glFtr at the bottom, the body between; all rebuilt after a rotation,
	 * with the footer's buttons in the footer and a list opened from the footer showing its own
	 * rows.
	 */
	@Test
	public void hostShowsHeaderFooterAndBodyAndSurvivesRecreation() {
		// Per checkHostLayout, sbsm yields BI_SingleButtonMenu, bgsm BI_ButtonGridSubMenu and sm
		// BI_TableViewSubMenu; the footer has gvNR 1, gvNC 2 and two items, so two buttons are
		// expected inside it.
		ActivityController<ViewHostActivity> host = startHost(cfg("[{'glHdr':{'st':'sbsm','sm':[{'st':'useCfgID','t':'Head'}]},"
				+ "'glFtr':{'st':'bgsm','gvNR':1,'gvNC':2,'sm':[{'st':'sm','t':'F1','sm':[{'st':'useCfgID','t':'Inner'}]},{'st':'useCfgID','t':'F2'}]}},"
				+ "{'st':'sm','t':'Body','sm':[{'st':'useCfgID','t':'Row'}]}]"));
		checkHostLayout(host.get());
		// find returns the first Button depth first, F1, whose click pushes F1's table menu onto
		// the back stack before the rotation.
		find(host.get().getSupportFragmentManager().findFragmentByTag("activityFooter").getView(), Button.class).performClick();
		idle();

		// recreate destroys and rebuilds the activity, so the layout, the body's onion and the
		// pushed F1 fragment must all come back from saved state.
		host.recreate();
		idle();
		checkHostLayout(host.get());
		assertEquals("Body", host.get().getOnion().stringForKey("t"));
		Fragment opened = topOfBackStack(host.get());
		assertTrue(opened instanceof BI_TableViewSubMenu && opened.getView().isShown());
		ListView rows = find(opened.getView(), ListView.class);
		// Row 0 must be F1's own item Inner, not the body's Row, showing that the restored
		// fragment kept its own config.
		assertEquals("Inner", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
	}

	/**
	 * Job 6: a config whose settings are no object still shows its body, without a header; a theme
	 * without an action bar still shows the screen; a screen opened with no activity to hand opens
	 * in a new ViewHostActivity.
	 */
	@Test
	public void hostCopesWithoutSettingsActionBarOrCallingActivity() throws Exception {
		// No assertion here: the test only needs a header and a body that have nothing but 'st'
		// set to build without an exception.
		startHost(cfg("[{'glHdr':{'st':'useCfgID'}},{'st':'useCfgID'}]"));
		// The settings element 5 is a number, not an object, so no header fragment may exist while
		// the body still shows.
		FragmentManager fm = startHost(cfg("[5,{'st':'sm','t':'Body','sm':[]}]")).get().getSupportFragmentManager();
		assertNull(fm.findFragmentByTag("activityHeader"));
		assertTrue(fm.findFragmentByTag("activityBody").getView().isShown());

		// Built without startHost; the theme has to be set before setup creates the window, so
		// that getActionBar returns null.
		ActivityController<ViewHostActivity> bare = Robolectric.buildActivity(ViewHostActivity.class);
		bare.get().setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		bare.setup();
		idle();
		assertNull(bare.get().getActionBar());
		assertTrue(bare.get().getSupportFragmentManager().findFragmentByTag("activityBody").getView().isShown());

		Config onion = new Config(cfg("{'st':'useCfgID','t':'Next'}"));
		// With a null activity, PluginMgr must start a new ViewHostActivity; the recorded intent
		// is then started to check that it carries the onion with title Next.
		PluginMgr.getInstance().startStandardIconTransaction(null, onion, 0, false, "next", false);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ViewHostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Next", Robolectric.buildActivity(ViewHostActivity.class, next).setup().get().getOnion().stringForKey("t"));
	}

	/**
	 * Checks the fragment types, then the RelativeLayout rules on the body's parent frame: BELOW
	 * the header frame and ABOVE the footer frame, with the edges touching, and the header at top
	 * 0 with some height.
	 */
	private static void checkHostLayout(ViewHostActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment header = fm.findFragmentByTag("activityHeader");
		Fragment footer = fm.findFragmentByTag("activityFooter");
		Fragment body = fm.findFragmentByTag("activityBody");
		assertTrue(header instanceof BI_SingleButtonMenu);
		assertTrue(footer instanceof BI_ButtonGridSubMenu);
		assertTrue(body instanceof BI_TableViewSubMenu);
		View headerFrame = (View) header.getView().getParent();
		View footerFrame = (View) footer.getView().getParent();
		View bodyFrame = (View) body.getView().getParent();
		// getRules maps each verb to an anchor view id, so the rules are compared with the ids of
		// the header and footer frames that hold the fragments.
		int[] rules = ((RelativeLayout.LayoutParams) bodyFrame.getLayoutParams()).getRules();
		assertEquals(headerFrame.getId(), rules[RelativeLayout.BELOW]);
		assertEquals(footerFrame.getId(), rules[RelativeLayout.ABOVE]);
		assertEquals(0, headerFrame.getTop());
		assertTrue(headerFrame.getBottom() > 0);
		assertEquals(headerFrame.getBottom(), bodyFrame.getTop());
		assertEquals(footerFrame.getTop(), bodyFrame.getBottom());
		Rect footerArea = new Rect();
		footerFrame.getGlobalVisibleRect(footerArea);
		assertEquals(2, buttonsInside(footer.getView(), footerArea));
	}

	/** Counts the buttons under view, checking that each one lies within area. */
	private static int buttonsInside(View view, Rect area) {
		if (view instanceof Button) {
			Rect button = new Rect();
			// getGlobalVisibleRect returns false for a button that is clipped out of view, so each
			// button must be visible and lie fully within area.
			assertTrue(view.getGlobalVisibleRect(button) && area.contains(button));
			return 1;
		}
		int count = 0;
		// The instanceof test is in the loop condition, so a view that is neither a Button nor a
		// group counts 0 without a cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += buttonsInside(((ViewGroup) view).getChildAt(i), area);
		}
		return count;
	}

	/** Job 7: "spw" puts the login first; a wrong password is refused, the right one opens the screen. */
	@Test
	public void passwordScreenGuardsTheScreen() {
		// 'spw' on the body screen makes BI_UserLoginView the activityBody in place of the screen;
		// the settings element is empty.
		ViewHostActivity activity = startHost(cfg("[{},{'st':'useCfgID','spw':'secret'}]")).get();
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment login = fm.findFragmentByTag("activityBody");
		assertTrue(login instanceof BI_UserLoginView);
		EditText box = find(login.getView(), EditText.class);
		Button submit = find(login.getView(), Button.class);

		box.setText("wrong");
		submit.performClick();
		idle();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		// A refused password must push nothing onto the back stack.
		assertEquals(0, fm.getBackStackEntryCount());

		box.setText("secret");
		submit.performClick();
		idle();
		// The accepted password pushes the guarded useCfgID screen, which arrives as a
		// BI_ConfigFromScreenID.
		assertTrue(topOfBackStack(activity) instanceof BI_ConfigFromScreenID);
	}

	/** Job 8: the tab bar's options menu holds "Legal", which opens the legal notice dialog. */
	@Test
	public void legalItemOpensLegalNotice() throws Exception {
		// The tbm body becomes BI_TabBarMenu, which supplies the options menu with the Legal item.
		ViewHostActivity activity = startHost(cfg("[{},{'st':'tbm','sm':[{'st':'useCfgID','t':'A'},{'st':'useCfgID','t':'B'}]}]")).get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("activityBody") instanceof BI_TabBarMenu);
		String url = BI_LegalNoticeView.URL_LEGAL_NOTICE_ANDROID;

		// The files dir has no local copy yet, so the dialog loads the remote URL.
		assertEquals(url, openLegal(activity));
		// With the copy BI_LegalNoticeView keeps, that copy is shown instead.
		String local = putFile(BI_LegalNoticeView.formatExternalUrl(url), "<p>Legal</p>".getBytes()).getAbsolutePath();
		assertEquals("file://" + local, openLegal(activity));
	}

	/**
	 * Drives the options panel by hand with a RoboMenu: it creates the menu, selects Legal and
	 * runs the main looper so the dialog's transaction happens. It then reads the WebView's last
	 * loaded URL and dismisses the dialog, so that a second call can add a new Legal fragment.
	 */
	private static String openLegal(ViewHostActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.Legal));
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.Legal));
		idle();
		AUL_LegalFragment legal = (AUL_LegalFragment) activity.getSupportFragmentManager().findFragmentByTag("Legal");
		String loaded = shadowOf((WebView) legal.getView()).getLastLoadedUrl();
		legal.dismiss();
		idle();
		return loaded;
	}

	/** Job 41: tapping the back bar's arrow pops the screen opened from a menu. */
	@Test
	public void backBarPopsBackStack() {
		// Logging in pushes one back stack entry, which gives the back bar something to pop.
		ViewHostActivity activity = startHost(cfg("[{},{'st':'useCfgID','spw':'pw'}]")).get();
		Fragment login = activity.getSupportFragmentManager().findFragmentByTag("activityBody");
		find(login.getView(), EditText.class).setText("pw");
		find(login.getView(), Button.class).performClick();
		idle();
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		AUL_BackBar backBar = new AUL_BackBar(activity, activity);
		// A new bar is built here, not the one on screen; a click on its arrow view alone must pop
		// the activity's back stack.
		backBar.findViewById(99).performClick();
		idle();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}
}
