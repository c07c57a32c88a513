/*
 * Holds app-wide settings in one eagerly created instance reached through getInstance: colours,
 * share texts and flags read by setConfig, the domain name derived from the package name, screen
 * size, stored values and a bitmap memory cache. The width and height getters re-read the display
 * when given a non-null activity or context, then swap the two to match the orientation last
 * passed to setOrientation. Stored values live in SharedPreferences under keys prefixed "UDM",
 * opened lazily from the upload/download manager's application context unless setShared supplies
 * them first. Bitmaps go into an LruCache sized in kilobytes and created on the first add.
 */
package com.pribevel.buildit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import com.pribevel.buildit.controls.AUL_Background;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_UploadDownloadManager;

import java.io.File;

import org.apache.http.auth.Credentials;

public class ConfigMgr 
{
	public final static String APP_GLOBAL_FOOTER_SCREEN_INFO = "glFtr", APP_GLOBAL_HEADER_SCREEN_INFO = "glHdr";
	/**
	 * Short keys looked up in the settings Config passed to setConfig; the share keys are read
	 * from the nested share-presets object.
	 */
	private final static String SHOW_STATUS_BAR = "statBr", NAV_BAR_TITLE_IMAGE = "navBTitlImg", COLOUR_TABLE_ROW = "colrTR", COLOUR_TABLE_ROW_TEXT = "colrTRT", COLOUR_TABLE_ROW_SECTION_HEADING_TEXT = "colrTRSHT", COLOUR_TOOL_BAR = "colrTB", COLOUR_TOOL_BAR_BUTTON = "colrTBBut", COLOUR_TOOL_BAR_TEXT = "colrTBT", COLOUR_BACKGROUND = "colrBG";
	private final static String SHARE_MENU_PRESETS = "shrMnuPrest",SHARE_FACEBOOK_LINK= "shrFBLnk",SHARE_TWITTER_BODY = "shrTwtBdy",SHARE_TEXT_MESSAGE_BODY = "shrTxtMsgBdy",SHARE_FACEBOOK_BODY = "shrFBBdy";
	private Context applicationContext;
	private int colourTableRow,width, colourTableRowText, colourTableRowSectionHeadingText, colourToolBar, colourToolBarButton,colourToolBarText, colourTabBarText, colourBackground, height;
	private Credentials credentials;
	private AUL_UploadDownloadManager udm;
	private Handler mUIHandler;
	private boolean showStatusBar, nativeNavigation, showActionBar, tabBarControlsOrientation;
	private String navBarTitleImage, shareTextMessageBody, shareTwitterBody, shareFacebookLink, shareFaceBookBody, packageName, domainName, secretKey;
	/**
	 * Name of the private SharedPreferences file that getSettings opens.
	 */
	private final static String APP_SETTINGS = "AppSettings";
	private SharedPreferences settings;
	/**
	 * Built when the class loads; the constructor's guard relies on this field still being null
	 * during that first construction.
	 */
	private final static ConfigMgr INSTANCE = new ConfigMgr();
	private int layoutTree;
	private File filesDir; 
	/**
	 * Scales the configured alpha percentage to the 0-255 range Color.argb expects.
	 */
	private final static int MAX_ALPHA = 255;
	/**
	 * Null until createMemoryCache runs, which addBitmapToCache triggers on its first non-null
	 * bitmap.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Compared only against SCREEN_ORIENTATION_PORTRAIT; any other value is handled as landscape
	 * by checkOrientation.
	 */
	private int orientationSetting;
	
	private AUL_Background background;
	
	/**
	 * The manager created in the constructor; its application context is the one getSettings uses
	 * to open the preferences.
	 */
	public AUL_UploadDownloadManager getUDM()
	{
		return udm;
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public static ConfigMgr getInstance() 
	{
		return INSTANCE;
	}

	public ConfigMgr() 
	{
		background = null;
		layoutTree = 0;
		// checkOrientation treats the default as portrait.
		orientationSetting = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		showActionBar = false;
		tabBarControlsOrientation = false;
		// INSTANCE is still null while the static initializer runs this constructor, so only that
		// construction passes; any later new ConfigMgr() throws IllegalStateException.
		if(INSTANCE != null)
		{
			throw new IllegalStateException();
		}
		udm = new AUL_UploadDownloadManager();
		// Colours start fully transparent except the background, which starts opaque black;
		// setConfig replaces only those whose key is present.
		colourTableRow = Color.argb(0, 0, 0, 0);
		colourTableRowText = Color.argb(0, 0, 0, 0);
		colourTableRowSectionHeadingText = Color.argb(0, 0, 0, 0);
		colourToolBar = Color.argb(0, 0, 0, 0);
		colourToolBarButton = Color.argb(0, 0, 0, 0);
		colourTabBarText = Color.argb(0, 0, 0, 0);
		colourBackground = Color.rgb(0, 0, 0);
		showStatusBar = false;
		nativeNavigation = false;
		navBarTitleImage = "";
		shareTextMessageBody = "";
		shareTwitterBody = "";
		shareFacebookLink = "";
		shareFaceBookBody = "";
	}
	
	// colour arrays hold r, g, b and alpha as a percentage
	public void setConfig(final Config settingsConf)
	{
		int a,r,g,b;
		ConfigArray argb;
		argb = settingsConf.arrayForKey(COLOUR_TABLE_ROW);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			// Integer math multiplies before dividing: 50 percent gives 50*255/100 = 127 and 100
			// gives 255; a missing array entry reads as 0 through ConfigArray.getInt.
			a = argb.getInt(3)*MAX_ALPHA/100;
			colourTableRow = Color.argb(a, r, g, b);
		}
		argb = settingsConf.arrayForKey(COLOUR_TABLE_ROW_TEXT);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			colourTableRowText = Color.argb(argb.getInt(3)*MAX_ALPHA/100, r, g, b);
		}
		argb = settingsConf.arrayForKey(COLOUR_TABLE_ROW_SECTION_HEADING_TEXT);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			colourTableRowSectionHeadingText = Color.argb(argb.getInt(3)*MAX_ALPHA/100, r, g, b);
		}
		argb = settingsConf.arrayForKey(COLOUR_TOOL_BAR);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			colourToolBar = Color.argb(argb.getInt(3)*MAX_ALPHA/100, r, g, b);
		}
		argb = settingsConf.arrayForKey(COLOUR_TOOL_BAR_BUTTON);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			colourToolBarButton = Color.argb(argb.getInt(3)*MAX_ALPHA/100, r, g, b);
		}
		argb = settingsConf.arrayForKey(COLOUR_TOOL_BAR_TEXT);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			colourToolBarText = Color.argb(argb.getInt(3)*MAX_ALPHA/100, r, g, b);
		}
		argb = settingsConf.arrayForKey(COLOUR_BACKGROUND);
		if(argb != null)
		{
			r = argb.getInt(0);
			g = argb.getInt(1);
			b = argb.getInt(2);
			colourBackground = Color.argb(argb.getInt(3)*MAX_ALPHA/100, r, g, b);
		}
		// Unlike the colours, these two are assigned whether or not the key exists, so a missing
		// key replaces the defaults with whatever Config returns for it.
		showStatusBar = settingsConf.booleanForKey(SHOW_STATUS_BAR);
		navBarTitleImage = settingsConf.stringForKey(NAV_BAR_TITLE_IMAGE);
		// The share texts keep their previous values when the nested presets object is absent.
		Config onion = settingsConf.configForKey(SHARE_MENU_PRESETS);
		if(onion != null)
		{
			shareFacebookLink = onion.stringForKey(SHARE_FACEBOOK_LINK);
			shareTwitterBody = onion.stringForKey(SHARE_TWITTER_BODY);
			shareTextMessageBody = onion.stringForKey(SHARE_TEXT_MESSAGE_BODY);
			shareFaceBookBody = onion.stringForKey(SHARE_FACEBOOK_BODY);
		}
		AUL_Log.d("TWITTER",shareFacebookLink);
	}

	public int getColourTableRow() {
		return colourTableRow;
	}

	public int getColourTableRowSectionHeadingText() {
		return colourTableRowSectionHeadingText;
	}

	public int getColourToolBar() {
		return colourToolBar;
	}

	public int getColourTableRowText() {
		return colourTableRowText;
	}
	
	public int getColourToolBarButton() {
		return colourToolBarButton;
	}

	public int getColourToolBarText() {
		return colourToolBarText;
	}
	
	public int getColourTabBarText() 
	{
		return colourTabBarText;
	}

	public int getColourBackground() {
		return colourBackground;
	}

	public boolean isNativeNavigation() {
		return nativeNavigation;
	}

	public boolean getShowStatusBar() {
		return showStatusBar;
	}

	public String getNavBarTitleImage() {
		return navBarTitleImage;
	}

	public String getShareTextMessageBody() {
		return shareTextMessageBody;
	}

	public String getShareTwitterBody() {
		return shareTwitterBody;
	}

	public String getShareFacebookLink() {
		return shareFacebookLink;
	}

	public String getShareFaceBookBody() {
		return shareFaceBookBody;
	}

	public boolean isShowActionBar() {
		return showActionBar;
	}

	public void setShowActionBar(boolean showActionBar) {
		this.showActionBar = showActionBar;
	}

	public boolean isTabBarControlsOrientation() {
		return tabBarControlsOrientation;
	}

	public void setTabBarControlsOrientation(boolean tabBarControlsOrientation) {
		this.tabBarControlsOrientation = tabBarControlsOrientation;
	}

	/**
	 * Stores the package name and derives the domain name from its parts in reverse order
	 * @param packageName the application package name
	 */
	protected void setPackageName(String packageName) 
	{
		this.packageName = packageName;
		// Example: "a.b.c" splits into a, b, c, is rebuilt from the end as ".c.b.a", and
		// substring(1) drops the leading dot to give "c.b.a".
		String urlBites[] = packageName.split("\\.");
		String packageUrl = "";
		for(int i = urlBites.length-1; i >= 0; i--)
		{
			packageUrl += "."+urlBites[i];
		}
		packageUrl = packageUrl.substring(1);
		domainName = packageUrl;
	}

	protected void setSecretKey(String secretKey) 
	{
		this.secretKey = secretKey;
		
	}

	public String getSecretKey() 
	{
		return this.secretKey;
	}

	public String getPackageName() 
	{
		return packageName;
	}

	/**
	 * Returns true if the mobile or the Wi-Fi network is connected. Any exception, such as a null
	 * context, gives false.
	 */
	public boolean isNetworkOnline(Context context) 
	{
		boolean status=false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobile is checked first; Wi-Fi is queried only when mobile is absent or not
			// connected.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) 
			{
				status= true;
			}
			else 
			{
				netInfo= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
				status= true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();  
			return false;
		}
		return status;

	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setDisplaySize(WindowManager windowManager)
	{
		Display display = windowManager.getDefaultDisplay();
		// API levels above 12 use getSize; older ones fall back to getWidth and getHeight. No
		// checkOrientation here, so the pair stays as the display reports it until a getter swaps
		// it.
		if(Build.VERSION.SDK_INT >  12)
		{
			Point size = new Point();
		    display.getSize(size);
		    height = size.y;
		    width= size.x;
		}
		else
		{
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
	}
	
	/**
	 * Takes an ActivityInfo orientation constant; it only takes effect on the next getWidth or
	 * getHeight call.
	 */
	public void setOrientation(int orientation)
	{
		orientationSetting  = orientation;
	}
	
	/**
	 * Refreshes both sides from the activity's display, or keeps the last stored values when
	 * activity is null, then orients them. Example: a portrait setting with a 1280x720 reading
	 * swaps to width 720, height 1280, so 720 is returned.
	 */
	public int getWidth(FragmentActivity activity)
	{
		if( activity != null)
		{
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if(Build.VERSION.SDK_INT >  12)
			{
				Point size = new Point();
			    display.getSize(size);
			    width= size.x;
			    height = size.y;
			}
			else
			{
			    width = display.getWidth();  // deprecated
			    height = display.getHeight();  // deprecated
			}
		}
		checkOrientation();
		return width;
	}
	/**
	 * Same refresh-and-orient steps as the activity overload, using the context's window service.
	 */
	public int getWidth(Context context)
	{
		if( context != null)
		{
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if(Build.VERSION.SDK_INT >  12)
			{
				Point size = new Point();
			    display.getSize(size);
			    width= size.x;
			    height = size.y;
			}
			else
			{
			    width = display.getWidth();  // deprecated
			    height = display.getHeight();  // deprecated
			}
		}
		checkOrientation();
		return width;
	}
	
	/**
	 * Mirrors getWidth but returns the height after orienting, so portrait with a 1280x720 reading
	 * gives 1280.
	 */
	public int getHeight(FragmentActivity activity)
	{
		if( activity != null)
		{
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display display = windowManager.getDefaultDisplay();
			if(Build.VERSION.SDK_INT >  12)
			{
				Point size = new Point();
			    display.getSize(size);
			    height = size.y;
			    width = size.x;
			}
			else
			{
			    height = display.getHeight();  // deprecated
			    width = display.getWidth();  // deprecated
			}
		}
		checkOrientation();
		return height;
	}

	// switch width and height over if it hasn't been done already
	private void checkOrientation()
	{
		// Portrait needs width no larger than height, any other setting needs width no smaller;
		// equal sides are left unchanged.
		if(orientationSetting == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			if(width > height)
			{
				int temp = width;
				width = height;
				height = temp;
			}
		}
		else
		{
			if(height > width)
			{
				int temp = width;
				width = height;
				height = temp;
			}
		}
	}
	
	/**
	 * Keeps everything before the last dot, so "icon.svg" with "png" gives "icon.png" and "a.b.svg"
	 * gives "a.b.png". A name without a dot keeps it all: "icon" gives "icon.png".
	 */
	public String changeExtension(String file, String newExtension) 
	{
		String filenameArray[] = file.split("\\.");
		// A leading dot splits into an empty first part, so ".hidden" with "png" gives ".png"; an
		// empty name gives ".png" as well.
		String newName = filenameArray.length > 1 ? "" : file;
		for(int i = 0; i < filenameArray.length - 1; i++)
		{
			newName += (i > 0 ? "." : "") + filenameArray[i];
		}
		newName += "."+newExtension;
		return newName;
	}

	public boolean checkExtension(String file, String expectedExtension) 
	{
		// The last dot-separated part must equal the expected extension exactly, case included,
		// and there must be at least two parts: "png" with "png" gives false, while "a.png" gives
		// true.
		String filenameArray[] = file.split("\\.");
		String extension = filenameArray[filenameArray.length-1];
		return (extension.equals(expectedExtension) && filenameArray.length > 1);
	}
	
	public String getFilename(String file)
	{
		String filename = file;
		// Returns the part after the last slash, so "dir/img.png" gives "img.png"; a name without
		// a slash comes back unchanged.
		String filenameArray[] = file.split("/");
		if(filenameArray.length > 1)
		{
			filename = filenameArray[filenameArray.length-1];
		}
		return filename;
	}
	
	public void setUIHandler(Handler MessageHandler)
	{
		mUIHandler = MessageHandler;
	}
	
	public void sendUIMessage(int type, int value)
	{
		// Does nothing until setUIHandler supplies a handler; the message carries type in what and
		// value in arg1.
		if(mUIHandler != null)
		{
			Message m = new Message();
			m.what = type;
			m.arg1 = value;
			mUIHandler.sendMessage(m);
		}
	}
	
	private void getSettings()
	{
		// Opens the preferences once, and only after the manager has an application context; until
		// then settings stays null and the stored-value methods below return null or do nothing.
		if(settings == null && udm != null  && udm.getApplicationContext() != null)
		{
			settings = udm.getApplicationContext().getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
		}
	}
	public String getStoredValue(String file)
	{
		String s = null;
		getSettings();
		if(settings != null)
		{
			// Keys are the given name prefixed with "UDM", so getStoredValue("x") reads what
			// storeValue("x", ...) wrote; null comes back when the key is absent.
			String checkStr = "UDM"+file;
			s = settings.getString(checkStr, null);
		}
		return s;
	}
	
	public void storeValue(String file, String date)
	{
		getSettings();
		if(settings != null)
		{
			String key = "UDM"+file;
			// commit writes synchronously before returning; its boolean result is not checked.
			settings.edit().putString(key, date).commit();
		}
	}
		
	public void commitSettings()
	{
		getSettings();
		if(settings != null)
		{
			settings.edit().commit();
		}
	}

	public int getLayoutTree() {
		return layoutTree;
	}

	public void setLayoutTree(int layoutTree) {
		this.layoutTree = layoutTree;
	}

	/**
	 * Setting the preferences directly makes getSettings skip opening its own file.
	 */
	public void setShared(SharedPreferences settings) 
	{
		this.settings = settings;
		
	}
	
	public void addBitmapToCache(String key, Bitmap bm)
	{
		if(bm != null)
		{
			// Null bitmaps are ignored; an existing entry under the same key is kept rather than
			// replaced.
			if(mMemoryCache == null)
			{
				createMemoryCache();
			}
			if(getBitmapFromMemCache(key) == null)
			{
				mMemoryCache.put(key, bm);
			}
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) 
	{
		return (mMemoryCache != null) ? mMemoryCache.get(key) : null;
	}
	
	/**
	 * Creates memory cache for images to be sent to.  If Bitmap.getByteCount() is available, it will use that to calculate the cache size, if not it get 1/4 of the available cache size.
	 */
	public void createMemoryCache()
	{
		// Example: a 64 MB heap gives maxMemory 65536 KB and a cache of 8192 KB. Calling this
		// again replaces the cache and drops its entries.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) 
			{
		    // The cache size will be measured in kilobytes rather than
		    // number of items.
				if(Build.VERSION.SDK_INT < 12)
				{
					// Below API 12, where getByteCount is unavailable, each bitmap counts as a
					// quarter of the cache, so at most four stay cached.
					return cacheSize / 4;
				}
				else
				{
					// Kilobytes per bitmap, matching the unit of cacheSize so the LruCache limit
					// compares like with like.
					return bitmap.getByteCount() / 1024;
				}
			}
		};
	}

	public Credentials getCredentials() 
	{
		return credentials;
	}

	public void setCredentials(Credentials credentials) 
	{
		this.credentials = credentials;
	}

	public File getFilesDir() 
	{
		return filesDir;
	}

	public void setFilesDir(File filesDir) 
	{
		this.filesDir = filesDir;
	}

	/**
	 * Set only through setApplicationContext; getSettings does not read it and uses the manager's
	 * context instead.
	 */
	public Context getApplicationContext() 
	{
		return applicationContext;
	}

	public void setApplicationContext(Context applicationContext) 
	{
		this.applicationContext = applicationContext;
	}
}
