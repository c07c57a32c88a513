/*
 * Turns the app's JSON configuration into screen fragments and swaps them into place through one
 * shared instance. setInitialConfig splits a JSON array: element 0 becomes the global settings
 * handed to ConfigMgr, and element 1 becomes the current screen config that ViewHostActivity reads
 * through getConfig. getPlugin looks up a config's plugin type in a map built at construction from
 * core and third-party classes, then instantiates the matching class by reflection. The
 * transaction methods replace the fragment in a container, reuse a retained fragment found by tag,
 * and record the result as the current plugin, which ViewHostActivity forwards activity results
 * to.
 */
package com.pribevel.buildit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.plugins.BI_ButtonGridSubMenu;
import com.pribevel.buildit.plugins.BI_CallOnSkypeButton;
import com.pribevel.buildit.plugins.BI_ConfigFromScreenID;
import com.pribevel.buildit.plugins.BI_CustomForm;
import com.pribevel.buildit.plugins.BI_CustomLayoutButtonMenu;
import com.pribevel.buildit.plugins.BI_DialNumberScreen;
import com.pribevel.buildit.plugins.BI_DialPhoneNumberButton;
import com.pribevel.buildit.plugins.BI_DocumentsView;
import com.pribevel.buildit.plugins.BI_EventList;
import com.pribevel.buildit.plugins.BI_EventScreen;
import com.pribevel.buildit.plugins.BI_FaceBookWebPage;
import com.pribevel.buildit.plugins.BI_FacebookAlbumList;
import com.pribevel.buildit.plugins.BI_GoogleMapsWebPage;
import com.pribevel.buildit.plugins.BI_IconGridSubMenu;
import com.pribevel.buildit.plugins.BI_LegalNoticeView;
import com.pribevel.buildit.plugins.BI_LoadServerContentFile;
import com.pribevel.buildit.plugins.BI_NewsTicker;
import com.pribevel.buildit.plugins.BI_OpenURLInExtAppButton;
import com.pribevel.buildit.plugins.BI_SendEmailButton;
import com.pribevel.buildit.plugins.BI_ShareMenuButton;
import com.pribevel.buildit.plugins.BI_SingleButtonMenu;
import com.pribevel.buildit.plugins.BI_SplitScreen;
import com.pribevel.buildit.plugins.BI_SwipingImageSlideShow;
import com.pribevel.buildit.plugins.BI_TabBarMenu;
import com.pribevel.buildit.plugins.BI_TableViewSubMenu;
import com.pribevel.buildit.plugins.BI_ThreeLayerSwipingMenu;
import com.pribevel.buildit.plugins.BI_TwitterWebPageView;
import com.pribevel.buildit.plugins.BI_UploadPhotoView;
import com.pribevel.buildit.plugins.BI_UserLoginView;
import com.pribevel.buildit.plugins.BI_WebPage;
import com.pribevel.buildit.plugins.BI_YoutubeVideoView;
import com.pribevel.buildit.plugins.Plugin;
import com.pribevel.buildit.plugins.PluginNotImplemented;
import com.pribevel.buildit.plugins.Plugins;
import com.pribevel.buildit.utils.AUL_Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This plugin manager controls the creation, configuration, and transitions for all
 * classes that implement the Plugin class.
 */
public class PluginMgr {
	/**
	 * Created when the class loads; while this initializer runs the field is still null, so the
	 * constructor check passes for this instance only and any later construction throws.
	 */
	private static final PluginMgr INSTANCE = new PluginMgr();

	private Config settings;
	private Config currentOnion;
	/**
	 * Each getLayoutId call adds 100 before returning, so the first call yields 250 and the next
	 * 350; ViewHostActivity takes four consecutive ids from that base (250 to 253).
	 */
	private int idCount;
	private HashMap<String, Class<?>> pluginMap;
	private Plugin currentPlugin;
	private FragmentManager fragMgr;


	private PluginMgr() {
        if (INSTANCE != null) {
            throw new IllegalStateException();
        }

        // Built here so typeLookup and getPlugin work from the first getInstance call.
        buildPluginList();
		settings = null;
		currentOnion = null;
		idCount = 150;
	}

	public static PluginMgr getInstance()
	{
		return INSTANCE;
	}

	public int getLayoutId()
	{
		idCount += 100;
		return idCount;
	}


	/**
	 * Returns false when the text is not a JSON array or element 1 cannot be read as a JSON
	 * object; ConfigMgr is then not updated.
	 */
	public boolean setInitialConfig(String config)
	{
		try {

			JSONArray fullConfig = new JSONArray(config);
			// A failure here is ignored so that element 1 can still load. Settings are then empty:
			// no header, no footer and the default look.
			try {
				settings = new Config(((JSONObject) fullConfig.get(0)).toString());
			}
			catch(Exception e)
			{
				settings = new Config();
			}
			currentOnion = new Config((JSONObject)fullConfig.get(1));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// Reached only after both elements have been read, so ConfigMgr never receives settings
		// without a current screen.
		ConfigMgr configMgr = ConfigMgr.getInstance();
		configMgr.setConfig(settings);
		return true;
	}

	/**
	 * Reads from the element-0 settings; before setInitialConfig has run, settings is still the
	 * null set in the constructor.
	 */
	public String getGlobalConfigValue(String key)
	{
		return settings.stringForKey(key);
	}

	// This method launches the first screen in a new task
	public void firstPage(Activity callingActivity) {
		// ViewHostActivity takes its screen from getConfig, so setInitialConfig or runAction must
		// have set currentOnion before this launch.
		Context context = callingActivity.getApplicationContext();
		Intent intent = new Intent();
		intent.setClass(context, ViewHostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Start the initial activity
		callingActivity.startActivity(intent);
	}


	private void nextIntent(Activity callingActivity, Config onion) {
		// Stored before the activity starts because the new ViewHostActivity reads it from
		// getConfig in onCreate.
		currentOnion = onion;
		// Without an activity the screen is started from the application context, in a new task.
		Context context = callingActivity != null ? callingActivity.getApplicationContext() : ConfigMgr.getInstance().getApplicationContext();
		Intent intent = new Intent();
		intent.setClass(context, ViewHostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	private void nextIntent(Activity callingActivity, Config onion, FragmentManager fm, RelativeLayout rl)
	{
		currentOnion = onion;

		Context context = callingActivity.getApplicationContext();
		// Password protection is always on here, so a protected screen opens the login view
		// instead.
		Plugin body = getPlugin(onion, context, true);

		FragmentTransaction fragTra = fm.beginTransaction();
		try {
			rl.removeAllViews();
		}
		catch(Exception e)
		{
			AUL_Log.d("PgM", "Error!");
		}

		// The fragment goes into rl by its id, so rl needs an id and must sit in the view tree
		// that fm manages.
		fragTra.add(rl.getId(), body);

		fragTra.commit();
		// Recorded so that ViewHostActivity forwards activity results to this fragment.
		this.setCurrentPlugin(body);
	}

	public void startStandardIconTransaction(final FragmentActivity activity, Config onion, int id, boolean clearBackStack, String fragmentTag, boolean usePasswordProtection)
	{
		// Without an activity there is no fragment manager, so the screen opens in a new
		// ViewHostActivity instead.
		if (activity == null)
		{
			getInstance().nextIntent(activity, onion);
		}
		else {
			setFragMgr(activity.getSupportFragmentManager());
			// A retained fragment already under this tag is restored and made current; no
			// transaction and no back stack entry are created.
			Plugin pl = (Plugin) fragMgr.findFragmentByTag(fragmentTag);
			if (pl != null && pl.isRetained()) {
				pl.restore();
				setCurrentPlugin(pl);
			} else {
				FragmentTransaction fragTran = fragMgr.beginTransaction();

				PluginMgr pluginMgr = getInstance();
				// The four animations cover enter, exit, pop enter and pop exit.
				fragTran.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
				Plugin plugin = pluginMgr.getPlugin(onion, activity.getApplicationContext(), usePasswordProtection);
				fragTran.replace(id, plugin, fragmentTag);

				// When clearing, one pop is requested per current back stack entry and this
				// replace is not pushed; otherwise it is pushed under fragmentTag so Back reverses
				// it.
				if (clearBackStack) {
					for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
						fragMgr.popBackStack();
					}
				} else {
					fragTran.addToBackStack(fragmentTag);
				}

				fragTran.commit();
				setCurrentPlugin(plugin);
			}
		}
	}

	/**
	 * Same flow as the overload above, but it uses a ready-made plugin; with a null activity
	 * nothing happens.
	 */
	public void startStandardIconTransaction(final FragmentActivity activity, Plugin plugin,  int id, boolean clearBackStack, String fragmentTag)
	{
		if (activity != null)
		{
			setFragMgr(activity.getSupportFragmentManager());
			Plugin pl = (Plugin) fragMgr.findFragmentByTag(fragmentTag);
			if (pl != null && pl.isRetained()) {
				pl.restore();
				setCurrentPlugin(pl);
			} else {
				FragmentTransaction fragTran = fragMgr.beginTransaction();
				fragTran.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
				fragTran.replace(id, plugin, fragmentTag);

				if (clearBackStack) {
					for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
						fragMgr.popBackStack();
					}
				} else {
					fragTran.addToBackStack(fragmentTag);
				}

				fragTran.commit();
				setCurrentPlugin(plugin);
			}
		}
	}

	/**
	 * Only records the config; the next getConfig call, such as in a new ViewHostActivity, returns
	 * it.
	 */
	public void runAction(Config onion)
	{
		currentOnion = onion;
	}

	public Config getConfig()
	{
		return currentOnion;
	}

	/**
	 * Picks the class in three steps: an unregistered type gives PluginNotImplemented; a
	 * registered type whose "spw" value is anything but an empty string gives BI_UserLoginView
	 * when usePasswordProtection is set; otherwise the registered class.
	 */
	public Plugin getPlugin(Config onion, Context callingActivity, boolean usePasswordProtection) {
		String classType = onion.getPluginType();
		AUL_Log.d("screen-type", "screen type:"+classType);
		Plugin plugin = null ;
		try {
			Class<?> type = typeLookup(classType);

			// Fall back when no class is registered for this screen type
			if (type == null)
				type = PluginNotImplemented.class;

			// Check if this screen is password protected and we haven't seen the login screen
			else if (usePasswordProtection && !"".equals(onion.stringForKey("spw")))
				type = BI_UserLoginView.class;

			// Reflection needs an accessible no-argument constructor; any failure shows a toast
			// and leaves plugin null, so callers receive null.
			plugin = (Plugin)type.newInstance();
		}
		catch (Exception e)
		{
			Toast.makeText(callingActivity, "Dynamic Class instantiation failed", Toast.LENGTH_SHORT).show();
		}

		// The login view also receives the protected screen's config, not one of its own.
		if (plugin != null)
			plugin.setConfig(onion);
		return plugin;
	}

	/**
	 * Returns null for a type with no registered class, which getPlugin turns into
	 * PluginNotImplemented.
	 */
	public Class<?> typeLookup(String type) {
		return pluginMap.get(type);
	}

	public void buildPluginList() {
		// list of core plugins that are currently supported
		Class<?>[] corePluginsList = new Class<?>[] {
				BI_IconGridSubMenu.class,
				BI_SplitScreen.class,
				BI_TabBarMenu.class,
				BI_TableViewSubMenu.class,
				BI_LoadServerContentFile.class,
				BI_DialPhoneNumberButton.class,
				BI_WebPage.class,
				BI_SendEmailButton.class,
				BI_CustomForm.class,
				BI_ShareMenuButton.class,
				BI_GoogleMapsWebPage.class,
				BI_ConfigFromScreenID.class,
				BI_SwipingImageSlideShow.class,
				BI_FaceBookWebPage.class,
				BI_FacebookAlbumList.class,
				BI_CustomLayoutButtonMenu.class,
				BI_YoutubeVideoView.class,
				BI_CallOnSkypeButton.class,
				BI_OpenURLInExtAppButton.class,
				BI_SingleButtonMenu.class,
		        BI_DocumentsView.class,
				BI_TwitterWebPageView.class,
				BI_UploadPhotoView.class,
				BI_ButtonGridSubMenu.class,
				BI_NewsTicker.class,
				BI_DialNumberScreen.class,
				BI_EventList.class,
				BI_EventScreen.class,
				BI_LegalNoticeView.class,
				BI_ThreeLayerSwipingMenu.class
		} ;

		// Third-party classes are appended after the core ones, so they are registered later.
		Class<?>[] thirdPartyPlugins = Plugins.getPlugins();

		ArrayList<Class<?>> pluginsList = new ArrayList<Class<?>>(Arrays.asList(corePluginsList));
		pluginsList.addAll(Arrays.asList(thirdPartyPlugins));

		pluginMap = new HashMap<String, Class<?>>() ;
		for(int i=0; i<pluginsList.size(); i++){
			String type = "";
			try{
				// getScreenType must be a static method declared on the class itself; when it is
				// missing or fails, type stays an empty string and the class is still stored under
				// that key.
				Method method = pluginsList.get(i).getDeclaredMethod("getScreenType");
				type = (String) method.invoke(null);
			}catch(Exception e){
				e.printStackTrace();
			}
			// A later class with the same screen type replaces an earlier one, so a third-party
			// plugin can take over a core type.
			pluginMap.put(type, pluginsList.get(i));
		}
		// Put last, so "blnk" maps to PluginNotImplemented even if a listed class reports that
		// type.
		pluginMap.put("blnk", PluginNotImplemented.class);
	}

    public Plugin getCurrentPlugin() {
        return currentPlugin;
    }

    /**
     * Set by the transaction methods; ViewHostActivity reads it when forwarding activity results.
     */
    public void setCurrentPlugin(Plugin currentPlugin) {
        this.currentPlugin = currentPlugin;
    }

	public FragmentManager getFragMgr() {
		return fragMgr;
	}

	/**
	 * Updated on each transaction that has an activity, so it refers to the last activity used.
	 */
	public void setFragMgr(FragmentManager fragMgr) {
		this.fragMgr = fragMgr;
	}

	public Config getSettings() {
		return settings;
	}

}
