/*
 * Builds each screen programmatically: a RelativeLayout root holding a body container plus
 * optional header and footer containers, with view ids taken from PluginMgr.getLayoutId. On a
 * fresh start it takes the body config from PluginMgr, reads header and footer configs from the
 * global "glHdr" and "glFtr" settings, and adds all the fragments in one transaction. On
 * recreation it rebuilds the same ids from the saved base and sets the configs again on the
 * fragments found by tag. Activity results go to PluginMgr's current plugin.
 */
package com.pribevel.buildit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.plugins.Plugin;
import com.pribevel.buildit.utils.AUL_Log;

import org.json.JSONException;

/**
 * This Activity hosts the custom plugins of the application as fragments, with an
 * optional global header and footer around the body plugin.
 */
public class ViewHostActivity extends FragmentActivity {
	/**
	 * Config of the body screen; it is saved as a string under "MainOnion".
	 */
	private Config onion;
	/**
	 * Base id saved across recreation so the containers get the same ids again and the restored
	 * fragments can find them; from base 250, the root gets 250, header 251, footer 252 and body
	 * 253.
	 */
	private int startingId;
	private int currId;
	private PluginMgr pluginMgr;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null){
			pluginMgr = PluginMgr.getInstance();
			onion = pluginMgr.getConfig();
			int startId = pluginMgr.getLayoutId();
			currId = startId;
			startingId = startId;
		} else {
			String onionFromBundle = savedInstanceState.getString("MainOnion");
			try {
				onion = new Config(onionFromBundle);
			} catch (JSONException e){

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Restarting from the saved base reproduces the ids assigned on the first creation.
			currId = savedInstanceState.getInt("startingId");
			startingId = savedInstanceState.getInt("startingId");
		}

		RelativeLayout layout =  new RelativeLayout(this);
		// Ids are handed out in a fixed order (root, header, footer, body), and that order must
		// stay the same in both branches.
		layout.setId(currId++);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// for height of 10% of the screen
		int headerFooterHeight = (int)(ConfigMgr.getInstance().getHeight(this)*.1);

		FrameLayout headerLayout = new FrameLayout(this);
		headerLayout.setId(currId++);
		AUL_Log.d("ViewHostActivty", "Header ID: " +headerLayout.getId());
		RelativeLayout.LayoutParams headerLayoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerFooterHeight);
		headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		headerLayout.setLayoutParams(headerLayoutParams);

		FrameLayout footerLayout = new FrameLayout(this);
		footerLayout.setId(currId++);
		AUL_Log.d("ViewHostActivty", "Footer ID: " + footerLayout.getId());
		RelativeLayout.LayoutParams footerLayoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerFooterHeight);
		footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		footerLayout.setLayoutParams(footerLayoutParams);

		FrameLayout bodyLayout = new FrameLayout(this);
		bodyLayout.setId(currId++);
		AUL_Log.d("ViewHostActivty", "Body ID: " + bodyLayout.getId());

		// The body container is always added; header and footer views are added only when their
		// configs exist.
		layout.addView(bodyLayout);

		FragmentManager fragMgr = getSupportFragmentManager();
		if (savedInstanceState == null) {
			FragmentTransaction fragTrans = fragMgr.beginTransaction();
			// getSettings must already be set by setInitialConfig; a missing "glHdr" entry means
			// no header view or fragment.
			Config headerOnion = PluginMgr.getInstance().getSettings().configForKey("glHdr");
			if (headerOnion != null){
				layout.addView(headerLayout);
				Plugin header = pluginMgr.getPlugin(headerOnion, this.getApplicationContext(), true);
				header.setContainer(layout);
				fragTrans.add(headerLayout.getId(), header, "activityHeader");
			}
			Config footerOnion = PluginMgr.getInstance().getSettings().configForKey("glFtr");
			if (footerOnion != null){
				layout.addView(footerLayout);
				Plugin footer = pluginMgr.getPlugin(footerOnion, this.getApplicationContext(), true);
				footer.setContainer(layout);
				fragTrans.add(footerLayout.getId(), footer, "activityFooter");
			}

			RelativeLayout.LayoutParams bodylayoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			// The body sits below the header and above the footer only when they exist; otherwise
			// it fills the screen.
			if(headerOnion != null){
			bodylayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());}

			if(footerOnion != null) {
			bodylayoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());}

			bodyLayout.setLayoutParams(bodylayoutParams);

			Plugin body = pluginMgr.getPlugin(onion, this.getApplicationContext(), true);
			fragTrans.add(bodyLayout.getId(), body, "activityBody");
			// A single commit attaches the header, footer and body together.
			fragTrans.commit();
		} else {
			// Restore the fragments
			Config headerOnion = PluginMgr.getInstance().getSettings().configForKey("glHdr");
			if (headerOnion != null){
				layout.addView(headerLayout);
				// The fragment found under the tag used on first creation gets its config and
				// container set again.
				Plugin header = (Plugin) fragMgr.findFragmentByTag("activityHeader");
				header.setConfig(headerOnion);
				header.setContainer(layout);
			}
			Config footerOnion = PluginMgr.getInstance().getSettings().configForKey("glFtr");
			if (footerOnion != null){
				layout.addView(footerLayout);
				Plugin footer = (Plugin) fragMgr.findFragmentByTag("activityFooter");
				footer.setConfig(footerOnion);
				footer.setContainer(layout);
			}

			RelativeLayout.LayoutParams bodylayoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
			if(headerOnion != null){
				bodylayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
			}
			if(footerOnion != null) {
				bodylayoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
			}
			bodyLayout.setLayoutParams(bodylayoutParams);
			// The body config comes from the saved bundle, not from PluginMgr, so it matches the
			// screen shown before recreation.
			Plugin body = (Plugin) fragMgr.findFragmentByTag("activityBody");
			body.setConfig(onion);
		}

		setContentView(layout);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the base id is saved because currId is rebuilt from it.
		outState.putString("MainOnion", onion.toString());
		outState.putInt("startingId", startingId);
		super.onSaveInstanceState(outState);
	}

	public Config getOnion() {
		return onion;
	}

	// Forward results from external actions to the current plugin
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards results only when a transaction has recorded a current plugin.
        if (PluginMgr.getInstance().getCurrentPlugin() != null)
        {
            PluginMgr.getInstance().getCurrentPlugin().onActivityResult(requestCode, resultCode, intent);
        }

    }
}
