/*
 * Shows a plugin's sub menu entries as a scrolling list of text rows and opens the entry that is
 * tapped. createView builds a root RelativeLayout holding a ListView. On the first build,
 * setListData copies each config in the "sm" array into subMenuData and that config's "t" text
 * into listItems; a retained fragment keeps both lists when its view is rebuilt. TableViewAdapter
 * draws one row per listItems entry. onItemClick maps the tapped row back to its config and, by
 * plugin type, either runs a button action directly or launches a new screen through launchIntent.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_Metrics;

import java.util.ArrayList;

public class BI_TableViewSubMenu extends Plugin implements AdapterView.OnItemClickListener {
	
	private ListView table;
	private RelativeLayout layout;
	private FragmentActivity currentActivity;
	/**
	 * Layout id taken from PluginMgr in createView and set on the root layout; onItemClick reads
	 * it back through layout.getId() and passes it to launchIntent.
	 */
	private int id;
	
	private ArrayList<String> listItems; 
	/**
	 * Config key of the sub menu entry array; BI_ThreeLayerSwipingMenu reads the same key through
	 * getScreenType().
	 */
	private static String SCREEN_TYPE = "sm";
	
	private ArrayList<Config> subMenuData; 
    
	public static String getScreenType() {
    	return SCREEN_TYPE;
    }
    
    /**
     * Counts the screens launched from this list, and is appended to screenType to form each
     * launch's tag.
     */
    private int curTag = 0 ;

	@Override
	public View createView(FragmentActivity activity) {
		
		currentActivity = activity; 
		layout = new RelativeLayout(activity);
		
		// Setting a click listener makes the root layout clickable, so taps on its empty area are
		// consumed here instead of reaching views behind it.
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Do Nothing
				
			}
		});
		
		layout.setBackgroundColor(ConfigMgr.getInstance().getColourTableRow());
		
		
		PluginMgr pluginMgr = PluginMgr.getInstance();
		
		this.id = pluginMgr.getLayoutId();
        layout.setId(id);
        
        layout.setLayoutParams(new FrameLayout.LayoutParams(         		
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT));
		//create the table view
		table = new ListView(activity);
		
		
		table.setLayoutParams(new FrameLayout.LayoutParams(         		
        		FrameLayout.LayoutParams.MATCH_PARENT, 
        		FrameLayout.LayoutParams.WRAP_CONTENT));     
		
		layout.addView(table);
		
		// A retained fragment whose view is built again keeps the rows it already has.
		if(!isRetained()) {
			// Both lists are created together and filled in step, so index i in listItems is the
			// row for the entry at index i in subMenuData, which onItemClick relies on.
			listItems = new ArrayList<String>();
			subMenuData = new ArrayList<Config>();
			setListData();
			setRetained();
		}
		
		// The adapter is set on every build, because the ListView is new each time even when the
		// lists are kept.
		setupTable();
		
		return layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored here because onCreateView passes this field to createView instead of calling
		// getActivity().
		currentActivity = getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = createView(currentActivity);
		
		super.setupFrameUi();
		
		return view;
	}
	
	private void setListData(){
		//get our list of items
		ConfigArray onions = this.getConfig().arrayForKey(SCREEN_TYPE);
		
		for(int i =0;i<onions.length();i++){
			Config cur = onions.getConfigAtIndex(i);
			// Entries are copied with the Config copy constructor and kept in config order.
			this.subMenuData.add(new Config(cur));			
		}
		
		//get our list of subMenuItems
		for (int i = 0;i<subMenuData.size();i++){
			// The "t" value of each entry becomes its row text.
			String itemText = subMenuData.get(i).stringForKey("t");
			
			this.listItems.add(itemText);		
		}
	}
	
	private void setupTable(){
		//set the adapter to display our subMenuItems
		table.setAdapter(new TableViewAdapter());
		table.setOnItemClickListener(this);	
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		// The row position is also the entry's index in subMenuData.
		Config itemOnion = subMenuData.get(position);
    	// Entries whose trimmed plugin type is "blnk" ignore taps.
    	if(!itemOnion.getPluginType().trim().equals("blnk")){
    		//load the activity from this index to another
    		if(itemOnion.getPluginType().equals(BI_ShareMenuButton.getScreenType()) ) {

    			// Sharing uses the app name and resources, not the tapped entry's config.
    			BI_ShareMenuButton.onShareButtonClick(getResources(), getString(R.string.app_name), currentActivity);
    			
    		} else	if(itemOnion.getPluginType().equals(BI_DialPhoneNumberButton.getScreenType()))  {

    			BI_DialPhoneNumberButton.onCallButtonClick(itemOnion, currentActivity, false);
    			
    		} else	if(itemOnion.getPluginType().equals(BI_CallOnSkypeButton.getScreenType())) {
    			
    			BI_CallOnSkypeButton.onSkypeButtonClick(itemOnion, currentActivity);

    		} else	if(itemOnion.getPluginType().equals(BI_SendEmailButton.getScreenType())) {
    			
    			BI_SendEmailButton.onEmailButtonClick(itemOnion, currentActivity);

    		} else	if(itemOnion.getPluginType().equals(BI_OpenURLInExtAppButton.getScreenType())) {

    			// The URL is read from the entry under BI_OpenURLInExtAppButton's screen type key.
    			BI_OpenURLInExtAppButton.onURLClick(itemOnion.stringForKey(BI_OpenURLInExtAppButton.getScreenType()), currentActivity);

    		} else	if(itemOnion.getPluginType().equals(BI_TabBarMenu.getScreenType())){
    			
				//it's a tab menu so be sure to keep the back arrowish thing in the action bar visible
				curTag++;
				// Every launch moves the counter on before building the tag, so each launched
				// screen has a tag of its own: starting from 0, the first gets screenType+"1".
				launchIntent(currentActivity, itemOnion,layout.getId(), true, screenType+curTag,true);

    		} else {
    			
				curTag++;
    			// Every other type launches with the fourth argument false, where the tab menu
    			// branch passes true.
    			launchIntent(currentActivity, itemOnion,layout.getId(), false, screenType+curTag,true);
    		}

    	}
	}
	
	
	
	class TableViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are looked up by index in listItems and
			// subMenuData instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			// Builds a new TextView on each call, with its text colour from ConfigMgr and 10 dp of
			// padding above and below, converted to pixels.
			TextView titleView = new TextView(currentActivity);
			
			titleView.setTextColor(ConfigMgr.getInstance().getColourTableRowText());
			
			titleView.setText(listItems.get(position));

			int borderPixels = AUL_Metrics.dpToPixels(10, currentActivity);

			titleView.setPadding(0, borderPixels, 0, borderPixels);
			
			return titleView;
		}
		
	}
	
}
