/*
 * Shows the entries of the "sm" config array that have a title as pages of a ViewPager. The user
 * moves between them with action-bar tabs or, in native navigation mode, with options-menu items.
 * createView fills subMenuData, builds the pager and, in tab mode, adds one custom tab per entry;
 * onCreateView then switches the action bar to tabs mode and restores the selected tab. Tab
 * selection and page swipes drive each other through onTabSelected and onPageSelected, with
 * selectedTab holding the shared position. Dial, email, share and ".mp4" web entries run an action
 * instead of showing a page, and moving to a different tab pops the fragment back stack unless
 * onResume caused the change.
 */
package com.pribevel.buildit.plugins;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_Log;

import java.util.ArrayList;
import java.util.List;

public class BI_TabBarMenu extends Plugin 
implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	
	private static final int HEADER_FOOTER_SPACE = 45;
	private static String SCREEN_TYPE = "tbm";
	private ActionBar actionBar;
	private List<Config> subMenuData;
	/**
	 * Evaluated once, when this object is constructed.
	 */
	private boolean nativeNavigation = isNativeNavigation();
	/**
	 * Static, so it is shared by every tab bar instance. onTabUnselected writes it.
	 */
	public static int oldPosition=0;
	private RelativeLayout layout;
	private ViewPager viewPager;
	private FragmentActivity currentActivity;
	private int selectedTab;
	private boolean forceChange = false;
	/**
	 * Set by onResume so that the tab selection it triggers does not flush the back stack. Only
	 * onTabReselected clears it.
	 */
	private boolean resume = false;
	
	public static void getContentFiles(Config onion, ConfigMgr configMgr) {
		//this function intentionally left blank
		//no instance data that needs to be downloaded
	}
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	@Override
	public View createView(FragmentActivity activity){
		currentActivity = activity;
		activateActionBar();
		// The activity's action bar may still hold the tabs of an earlier tab bar.
		actionBar.removeAllTabs();
		initConfigList();
		layout = new RelativeLayout(activity);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		viewPager = new ViewPager(activity);
		viewPager.setAdapter(new TabAdapter(activity));
		viewPager.setOnPageChangeListener(this);
		layout.addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Custom tabs are built only in tab mode; native mode lists the entries in
		// onCreateOptionsMenu instead.
		if(!nativeNavigation){
			for(int i = 0; i < subMenuData.size(); i++){
				Config tabOnion = subMenuData.get(i);
				
				String iconFileName = tabOnion.stringForKey("tbico");
				
				String filePath = currentActivity.getFilesDir()+"/"+iconFileName;
				
				LinearLayout tabLayout = new LinearLayout(activity);
				tabLayout.setOrientation(LinearLayout.HORIZONTAL );
				tabLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
				
				FrameLayout iconLayout = new FrameLayout(activity);
				iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				ImageView icon = new ImageView(activity);
				
				int actionBarHeight = 0;
				TypedValue tv = new TypedValue();
				// The action bar height from the theme is used only when this plugin has no
				// container. The icon then gets a third of it, so a 168 px bar gives a 56 px icon;
				// otherwise the icon keeps its natural size.
				if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) && getContainer() == null){
				    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,currentActivity.getResources().getDisplayMetrics());
				}
				if(actionBarHeight == 0){
					FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					icon.setLayoutParams(iconLayoutParams);
				}else{
					FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, actionBarHeight/3, Gravity.CENTER);
					icon.setLayoutParams(iconLayoutParams);
				}
				icon.setAdjustViewBounds(true);
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// If the icon file is missing or can't be decoded, decodeFile returns null and the
				// tab shows no image.
				icon.setImageBitmap(BitmapFactory.decodeFile(filePath));
				iconLayout.addView(icon);
				tabLayout.addView(iconLayout);
				
				TextView title = new TextView(activity);
				// The leading space separates the title from the icon.
				title.setText(" "+tabOnion.stringForKey("t"));
				title.setTextColor(Color.WHITE);
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setLines(1);
				LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				title.setLayoutParams(titleLayoutParams);
				
				tabLayout.addView(title);
				
					actionBar.addTab(actionBar.newTab().setCustomView(tabLayout).setTabListener(this));
			}
		}
		
		return layout;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(getActivity());
		

		if(!nativeNavigation){
			if(savedInstanceState == null){
				this.selectedTab = 0;
				AUL_Log.d("BI_TabBarMenu", "Saved Instance State null, selected tab is "+selectedTab);
			}else{
				// Restores the index that onSaveInstanceState wrote under "selectedIndex".
				this.selectedTab = savedInstanceState.getInt("selectedIndex");
				AUL_Log.d("BI_TabBarMenu", "Saved Instance State is not null, selected tab is "+selectedTab);
			}
			
			// Tabs mode is set only after createView has added the tabs. In native mode there are
			// none: the entries are options-menu items.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Selecting the tab fires onTabSelected, which moves the pager to the matching page.
			actionBar.setSelectedNavigationItem(selectedTab);
		}
		
		super.setupFrameUi();
		return view;
	}
	
	/**
	 * Needs currentActivity to be set first, because it reads the action bar from it.
	 * setHasOptionsMenu makes onCreateOptionsMenu run, which native mode needs to list its
	 * entries.
	 */
	public void activateActionBar(){
		ConfigMgr.getInstance().setShowActionBar(true);
		ConfigMgr.getInstance().setTabBarControlsOrientation(true);
		
		showActionBar(true);
		
		actionBar = currentActivity.getActionBar();
		setHasOptionsMenu(true);
	}
	
	/**
	 * Asks the plugin manager for a plugin for each entry and logs whether one came back. The
	 * returned plugins are not kept.
	 */
	public void initPluginList(){
		PluginMgr pluginMgr = PluginMgr.getInstance();
		
		FragmentActivity currentActivity = getActivity();
		
		for(int i = 0; i < subMenuData.size(); i++){
			Plugin thisPlugin = pluginMgr.getPlugin(subMenuData.get(i), currentActivity.getApplicationContext(), true);
			if(thisPlugin != null)
				AUL_Log.d("TBM", "Plugin: "+subMenuData.get(i));
			else
				AUL_Log.d("TBM", "Plugin error: "+subMenuData.get(i));
		}
	}
	
	public void initConfigList(){

		// Entries are read in config order, so a tab's index matches its position in subMenuData
		// and in the pager.
		ConfigArray tabMenus = getConfig().arrayForKey("sm");
		subMenuData = new ArrayList<Config>();

		int menu_entries = tabMenus.length();
	
		for (int i = 0; i < menu_entries; i++) {
			Config entry = tabMenus.getConfigAtIndex(i);
			
			// Only entries with a title become tabs
			if (!"".equals(entry.stringForKey("t"))) {
				subMenuData.add(entry);
			}
		}
	}

	@Override
	public void onResume() {
		if(!nativeNavigation){
			// Set before reselecting the tab, so that the tab callback fired by
			// setSelectedNavigationItem skips flushBackStack.
			resume = true;
			activateActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			getActivity().getActionBar().setSelectedNavigationItem(selectedTab);
		}
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current tab so that onCreateView can restore it after the fragment is
		// recreated.
		outState.putInt("selectedIndex", selectedTab);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tapping the current tab again scrolls the pager back to its page. It flushes the back
		// stack unless the reselect came from onResume.
		this.selectedTab = tab.getPosition();
		viewPager.setCurrentItem(selectedTab, true);
		if(!resume)
			flushBackStack();
		resume = false;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The back stack is flushed only when moving to a different tab and not during a resume.
		if(tab.getPosition() != selectedTab){
			if(!resume)
				flushBackStack();
		}
		String pluginType = subMenuData.get(tab.getPosition()).getPluginType();
		// A dial entry starts the call. selectedTab and the pager are left unchanged.
		if(pluginType.equals(BI_DialPhoneNumberButton.getScreenType())){
			BI_DialPhoneNumberButton.onCallButtonClick(subMenuData.get(tab.getPosition()), currentActivity, true);
		}else if(pluginType.equals(BI_SendEmailButton.getScreenType())){
			// Selects the previous tab again before sending, so the tab bar keeps matching the
			// page on screen.
			actionBar.setSelectedNavigationItem(selectedTab);
			BI_SendEmailButton.onEmailButtonClick(subMenuData.get(tab.getPosition()), currentActivity);
		}else if(pluginType.equals(BI_ShareMenuButton.getScreenType())){
			actionBar.setSelectedNavigationItem(selectedTab);
			BI_ShareMenuButton.onShareButtonClick(currentActivity.getResources(), currentActivity.getString(R.string.app_name), currentActivity);
		}else if(pluginType.equals(BI_WebPage.getScreenType())){
			String url = subMenuData.get(tab.getPosition()).stringForKey("w");
			// Only a URL longer than four characters that ends in ".mp4" goes to an external app,
			// so "a.mp4" qualifies but ".mp4" alone does not. Other web entries show as a page.
			if(url != null && url.length() > 4 && url.substring(url.length()-4).equals(".mp4")){
				actionBar.setSelectedNavigationItem(selectedTab);
				BI_WebPage.throwURLToExternalApp(url, currentActivity);
			}else{
				this.selectedTab = tab.getPosition();
				viewPager.setCurrentItem(selectedTab, true);
			}
		}else{
			this.selectedTab = tab.getPosition();
			viewPager.setCurrentItem(selectedTab, true);
		}
	}
	
	/**
	 * popBackStack only queues each pop, so the count does not drop during the loop. With 3
	 * entries, 3 pops are queued. An IllegalStateException from the manager is logged, and
	 * flushing stops there.
	 */
	public void flushBackStack(){
		FragmentManager fragMgr = PluginMgr.getInstance().getFragMgr();
		if(fragMgr != null){
			try{
				for(int i = 0; i < fragMgr.getBackStackEntryCount(); i++){
					fragMgr.popBackStack();
				}
			}catch(IllegalStateException e){
				AUL_Log.e("TabBar", "Could not flush backstack", e);
			}
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Records the outgoing position only when it is the current selectedTab and the activity
		// and its action bar exist.
		if(getActivity() != null && getActivity().getActionBar() != null && tab.getPosition() == selectedTab)
			BI_TabBarMenu.oldPosition = tab.getPosition();
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		/*
		 * Setting up the options menu from here.
		 */

		if(nativeNavigation){
			// Each entry becomes a menu item with id 0 and order 0, using its title and an icon
			// loaded from the files directory.
			for (int i = 0; i < subMenuData.size(); i++) {
				Config tabOnion = subMenuData.get(i);
				
				String iconFileName = tabOnion.stringForKey("tbico");
				
				String filePath = getActivity().getFilesDir()+"/"+iconFileName;
				menu.add(0, 0, 0, tabOnion.stringForKey("t"))
						.setIcon(Drawable.createFromPath(filePath))
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_IF_ROOM);

			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	
	}
	
	/**
	 * Each call asks the plugin manager for a plugin for the entry at this position.
	 */
	public Plugin getPlugin(int position, FragmentActivity activity){
		return PluginMgr.getInstance().getPlugin(subMenuData.get(position), activity.getApplicationContext(), true);
	}
	
	private class TabAdapter extends PagerAdapter{
		private FragmentActivity activity;
		
		public TabAdapter(FragmentActivity a){
			this.activity = a;
		}
		
		@Override
		public int getCount() {
			return subMenuData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Plugin plugin = getPlugin(position, activity);
			// Only server-content pages are given the pager as their container before their view
			// is built.
			if(subMenuData.get(position).getPluginType().equals(BI_LoadServerContentFile.getScreenType())){
				plugin.setContainer(container);
			}
			View view = plugin.createView(activity);
			((ViewPager)container).addView(view, 0);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar in step when the user swipes. The resulting onTabSelected sets the
		// pager to the page it is already on. In native mode there is no tab bar.
		if(!nativeNavigation)
			actionBar.setSelectedNavigationItem(position);		
	}
}
