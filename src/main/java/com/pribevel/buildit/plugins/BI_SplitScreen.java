/*
 * Builds a screen that stacks several child plugins vertically over a background image, each child
 * taking an equal share of the height. The children come from the config array under "sm", and
 * each is created through the plugin manager with this plugin as its parent. onCreateView stores
 * the hosting activity in currentActivity before calling createView, which uses that field for the
 * root layout and the background. The layout id reserved just before the children are built is
 * written to the saved state.
 */
package com.pribevel.buildit.plugins;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.controls.AUL_Background;

public class BI_SplitScreen extends Plugin {
	private static String SCREEN_TYPE = "spltSc";
	private FragmentActivity currentActivity;
	private int startingId;
    private static final String STARTING_ID = SCREEN_TYPE + "-startingId";
	
	public static String getScreenType(){
		return SCREEN_TYPE;
	}
	
	@Override
	public View createView(FragmentActivity activity){
		ConfigArray subMenuOnions = getConfig().arrayForKey("sm");
		final PluginMgr pluginMgr = PluginMgr.getInstance();
		RelativeLayout rootLayout = new RelativeLayout(currentActivity);
		rootLayout.setId(PluginMgr.getInstance().getLayoutId());
		
		// The empty listener makes the root clickable, so taps end here instead of reaching views
		// underneath.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Do nothing - capture the click and stop it here
			}
		});
		
		AUL_Background background = new AUL_Background(currentActivity);
		// The image path is the app's files directory joined with the configured "bgFile" name.
		background.setImageBitmap(currentActivity.getFilesDir()+"/"+getConfig().stringForKey("bgFile"), currentActivity);
		rootLayout.addView(background);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		getChildFragmentManager();
		
		// Taken from the plugin manager before any child plugin is created.
		startingId = pluginMgr.getLayoutId();
		
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Each child gets weight 1/n, so with three entries each gets about 0.333 and the height
		// splits evenly. The same params object is reused for every child.
		layoutParams.weight = (float) (1.0 / subMenuOnions.length());
			
		for(int i = 0; i < subMenuOnions.length(); i++){
			Plugin plugin = pluginMgr.getPlugin(subMenuOnions.getConfigAtIndex(i), activity.getApplicationContext(), true);
			plugin.setParentPlugin(this);
			// Children are given the root layout, not the inner vertical layout, as their
			// container.
			plugin.setContainer(rootLayout);
			layout.addView(plugin.createView(getActivity()), layoutParams);
		}
		rootLayout.addView(layout);
		return rootLayout;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		currentActivity = getActivity();
		View view = createView(currentActivity);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STARTING_ID, startingId);
		super.onSaveInstanceState(outState);
	}

}
