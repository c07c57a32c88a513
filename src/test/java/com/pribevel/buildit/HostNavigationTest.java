package com.pribevel.buildit;

import static com.pribevel.buildit.HostTestSupport.cfg;
import static com.pribevel.buildit.HostTestSupport.find;
import static com.pribevel.buildit.HostTestSupport.idle;
import static com.pribevel.buildit.HostTestSupport.putFile;
import static com.pribevel.buildit.HostTestSupport.startHost;
import static com.pribevel.buildit.HostTestSupport.topOfBackStack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pribevel.buildit.controls.AUL_BackBar;
import com.pribevel.buildit.plugins.BI_ConfigFromScreenID;
import com.pribevel.buildit.plugins.BI_LegalNoticeView;
import com.pribevel.buildit.plugins.BI_TabBarMenu;
import com.pribevel.buildit.plugins.BI_UserLoginView;
import com.pribevel.buildit.plugins.PluginNotImplemented;
import com.pribevel.buildit.widgets.AUL_LegalFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

	/** Job 6: glHdr on top, glFtr at the bottom, the body between; all rebuilt after a rotation. */
	@Test
	public void hostShowsHeaderFooterAndBodyAndSurvivesRecreation() {
		ActivityController<ViewHostActivity> host = startHost(cfg("[{'glHdr':{'st':'useCfgID'},'glFtr':{'st':'blnk'}},"
				+ "{'st':'useCfgID','t':'Body'}]"));
		checkHostLayout(host.get());

		host.recreate();
		idle();
		checkHostLayout(host.get());
		assertEquals("Body", host.get().getOnion().stringForKey("t"));
	}

	private static void checkHostLayout(ViewHostActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment header = fm.findFragmentByTag("activityHeader");
		Fragment footer = fm.findFragmentByTag("activityFooter");
		Fragment body = fm.findFragmentByTag("activityBody");
		assertTrue(header instanceof BI_ConfigFromScreenID);
		assertTrue(footer instanceof PluginNotImplemented);
		assertTrue(body instanceof BI_ConfigFromScreenID);
		View headerFrame = (View) header.getView().getParent();
		View footerFrame = (View) footer.getView().getParent();
		View bodyFrame = (View) body.getView().getParent();
		int[] rules = ((RelativeLayout.LayoutParams) bodyFrame.getLayoutParams()).getRules();
		assertEquals(headerFrame.getId(), rules[RelativeLayout.BELOW]);
		assertEquals(footerFrame.getId(), rules[RelativeLayout.ABOVE]);
		assertEquals(0, headerFrame.getTop());
		assertTrue(headerFrame.getBottom() > 0);
		assertEquals(headerFrame.getBottom(), bodyFrame.getTop());
		assertEquals(footerFrame.getTop(), bodyFrame.getBottom());
	}

	/** Job 7: "spw" puts the login first; a wrong password is refused, the right one opens the screen. */
	@Test
	public void passwordScreenGuardsTheScreen() {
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
		assertEquals(0, fm.getBackStackEntryCount());

		box.setText("secret");
		submit.performClick();
		idle();
		assertTrue(topOfBackStack(activity) instanceof BI_ConfigFromScreenID);
	}

	/** Job 8: the tab bar's options menu holds "Legal", which opens the legal notice dialog. */
	@Test
	public void legalItemOpensLegalNotice() throws Exception {
		ViewHostActivity activity = startHost(cfg("[{},{'st':'tbm','sm':[{'st':'useCfgID','t':'A'},{'st':'useCfgID','t':'B'}]}]")).get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("activityBody") instanceof BI_TabBarMenu);
		String url = BI_LegalNoticeView.URL_LEGAL_NOTICE_ANDROID;

		assertEquals(url, openLegal(activity));
		// With the copy BI_LegalNoticeView keeps, that copy is shown instead.
		String local = putFile(BI_LegalNoticeView.formatExternalUrl(url), "<p>Legal</p>".getBytes()).getAbsolutePath();
		assertEquals("file://" + local, openLegal(activity));
	}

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
		ViewHostActivity activity = startHost(cfg("[{},{'st':'useCfgID','spw':'pw'}]")).get();
		Fragment login = activity.getSupportFragmentManager().findFragmentByTag("activityBody");
		find(login.getView(), EditText.class).setText("pw");
		find(login.getView(), Button.class).performClick();
		idle();
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		AUL_BackBar backBar = new AUL_BackBar(activity, activity);
		backBar.findViewById(99).performClick();
		idle();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}
}
