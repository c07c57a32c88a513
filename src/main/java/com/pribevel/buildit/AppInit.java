/*
 * Starts the app from server data in two requests, and each request can fall back on a copy cached
 * in shared preferences. setupConfig fetches the app info, and appInfoReceived parses it and calls
 * loadConfig. loadConfig fetches the config and passes it to downloadFiles, which queues the
 * content files named by the screen tree and starts the download queue. With no network, the
 * cached config goes straight to launchApp, which saves both strings, hands the config to
 * PluginMgr, opens the first page and finishes the activity. Each request races a 10 s watcher
 * thread, and answered and timedOut share the flags under this object's lock so only one side
 * proceeds. With neither fresh nor cached data, endApp shows a no-connection dialog.
 */
package com.pribevel.buildit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pribevel.buildit.plugins.Plugin;
import com.pribevel.buildit.utils.AUL_AlertDialogManager;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_UploadDownloadManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.http.Header;

public class AppInit {
  /**
   * Singleton that maps screen types to plugin classes and opens the first page once the config is
   * ready.
   */
  private PluginMgr pluginMgr;
  /**
   * timeOut stays true until a response arrives. Once the 10 s timer fires, canUpdateTimeOut goes
   * false and a late app info response is ignored; during the config request canTryToLaunchApp
   * goes false too, so a late config response is ignored. The flags are read and set together under
   * this object's lock, so only one of a response and its watcher acts.
   */
  private boolean timeOut, hasConnection, launched, canUpdateTimeOut;
  // the newest timeout watcher; an older one that wakes finds it replaced and does nothing
  private Thread watcher;
  /**
   * Set just before the config request starts, so a timeout from then on also switches the app to
   * the cached config instead of waiting.
   */
  private boolean triedToRetrieveConfig = false;
  /**
   * Cleared only by a timeout during the config request, after which answered(true) rejects a late
   * config response.
   */
  private boolean canTryToLaunchApp = true;
  private AUL_UploadDownloadManager udm;
  private Activity currentActivity;
  /**
   * Start as the cached copies from preferences and are replaced by server responses; only
   * launchApp writes them back.
   */
  private String appInfoStr, configStr;
  /**
   * Private "AppSettings" preferences; the cache keys are the package name plus "_appInfo" or
   * "_config".
   */
  private SharedPreferences settings;
  /**
   * Filled by appInfoReceived; its fields keep their Java defaults until then.
   */
  Appinfo appInfo = new Appinfo();
  private ConfigMgr configMgr = ConfigMgr.getInstance();

  public AppInit(Activity current) {
    this.configMgr.setFilesDir(current.getFilesDir());
    this.configMgr.setApplicationContext(current.getApplicationContext());
    this.pluginMgr = PluginMgr.getInstance();
    this.currentActivity = current;
    this.settings = currentActivity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    this.udm = configMgr.getUDM();
    this.udm.setApplicationContext(currentActivity.getApplicationContext());
    System.out.println("udm" + currentActivity.getFilesDir());
    // The download queue's file list is loaded here, before setupConfig can add anything to the
    // queue.
    this.udm.getDlQue().retrieveFileList();
    this.launched = false;

  }

  /**
   * The cached app info is read first so it can stand in after an error reply, a failed request or
   * a timeout, and when there is no network at all.
   */
  public void setupConfig() {
    hasConnection = configMgr.isNetworkOnline(currentActivity);
    appInfoStr = settings.getString(configMgr.getPackageName() + "_appInfo", null);
    if(hasConnection) {
      udm.setDomain(configMgr.getDomainName());
      String secretKey = configMgr.getSecretKey();
      // Java always supports UTF-8, so in practice the key is always sent URL-encoded.
      try {
        secretKey = URLEncoder.encode(configMgr.getSecretKey(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // Set before the watcher starts, so the first app info response is accepted until a timeout
      // clears it.
      canUpdateTimeOut = true;
      // The watcher is started before the request is sent, so the 10 s window covers the whole
      // request.
      catchTimeOut();
      udm.getBasic("/public_api/appinfo.php?q=app_info&secret_key=" + secretKey, new TextHttpResponseHandler() {
              @Override
              public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // False when the watcher already timed out; the watcher has then gone ahead with
                // the cached info, so this response is dropped.
                if(answered(false)){
                  // The app info holds server credentials, so its body is not logged
                  AUL_Log.d("udmAppInfo", "App info received");
                  // Only this exact body counts as the error reply; the cached info is used and
                  // the cache keeps its old value.
                  if(responseString.equals("{\"Error\":2}")){
                    responseString = appInfoStr;
                  } else {
                    // Fresh app info replaces the cache in memory only; launchApp is what stores
                    // it.
                    appInfoStr = responseString;
                  }
                  appInfoReceived(responseString);
                }
              }

              @Override
              public void onFailure(String responseString, java.lang.Throwable throwable) {
                // On failure, cached app info is used if there is any; otherwise the no-connection
                // dialog is shown.
                if(answered(false)){
                  AUL_Log.d("udmAppInfo", responseString);
                  AUL_Log.e("udmAppInfo", "HttpRequestFailed", throwable);
                  if(appInfoStr == null){
                    endApp();
                  } else {
                    appInfoReceived(appInfoStr);
                  }
                }
              }
            }
      );
    } else {
      if(appInfoStr == null){
        endApp();
      } else {
        appInfoReceived(appInfoStr);
      }
    }
  }

  /**
   * Each call starts a new 10 s (1000 * 10 ms) watcher and retires the one before. If timeOut is
   * still set when the newest watcher wakes, the cached app info is used. This runs on a background
   * thread, so endApp or appInfoReceived may then run off the UI thread.
   */
  private synchronized void catchTimeOut(){
    // Set under the lock before the thread starts, so a response that arrives before the watcher
    // wakes can clear it through answered.
    timeOut = true;
    Thread timeOutThread = new Thread(new Runnable() {
      @Override
      public void run() {

        try {
          Thread.sleep(1000 * 10);
          // Example: the app info watcher is still sleeping when loadConfig starts a second
          // watcher. It wakes with timeOut set again, but watcher now names the newer thread, so
          // timedOut returns false and it does nothing.
          if(timedOut()){
            AUL_Log.d("AppInit", "TimeOut for JSON File");
            if(appInfoStr == null){
              endApp();
            } else {
              appInfoReceived(appInfoStr);
            }
          }
        } catch (InterruptedException e) {
          // Nothing in this class interrupts the watcher; if one did, the timeout would be skipped
          // and only logged.
          AUL_Log.w("AppInit", "Could not wait to catch timeout exception", e);
        }
      }
    });
    // Assigned under the lock, so timedOut compares against the newest watcher and any older one
    // is retired.
    watcher = timeOutThread;
    timeOutThread.start();
  }

  /**
   * Called by a response handler: true when the answer still counts (for the config request when
   * configRequest is set), which ends the wait so the watcher does nothing.
   */
  private synchronized boolean answered(boolean configRequest) {
    // App info responses check canUpdateTimeOut and config responses check canTryToLaunchApp. The
    // latter survives an app info timeout, because triedToRetrieveConfig is still false at that
    // point.
    if(!(configRequest ? canTryToLaunchApp : canUpdateTimeOut))
      return false;
    timeOut = false;
    return true;
  }

  /**
   * Called by a watcher that wakes: true when it is the newest and no answer came, and then a late
   * answer no longer counts.
   */
  private synchronized boolean timedOut() {
    if(!timeOut || Thread.currentThread() != watcher)
      return false;
    canUpdateTimeOut = false;
    // During the config stage, clearing hasConnection sends the watcher's
    // appInfoReceived-to-loadConfig run down the offline branch, which uses the cached config.
    // Clearing canTryToLaunchApp then rejects the late config response.
    if(triedToRetrieveConfig){
      hasConnection = false;
      canTryToLaunchApp = false;
    }
    return true;
  }

  /**
   * A parse error or a missing "data" object leaves appInfoData null, which shows the
   * no-server-response dialog and stops the chain. Missing keys in "data" come back as "", 0 or
   * false.
   */
  private void appInfoReceived(String responseString){
      Config appInfoData = null;
      try {
        appInfoData = new Config(responseString).configForKey("data");
      }
      catch(Exception ex) {
        AUL_Log.e("InvalidConfig", "Invalid Config File: ", ex);
      }
      if(appInfoData==null) {
        // show a dialog if the server response could not be read
        AUL_AlertDialogManager.createNoServerResponseAlertDialog(currentActivity);
        return;
      }
      appInfo.appServerKey = appInfoData.stringForKey("appServerKey");
      appInfo.flurryAppId = appInfoData.stringForKey("flurryAppId");
      appInfo.appName = appInfoData.stringForKey("appName");
      appInfo.pushWooshAppId = appInfoData.stringForKey("pushWooshAppId");
      appInfo.appStatus = appInfoData.stringForKey("appStatus");
      appInfo.virtualServerUsername = appInfoData.stringForKey("virtualServerUsername");
      appInfo.virtualServerPassword = appInfoData.stringForKey("virtualServerPassword");
      appInfo.appId = appInfoData.stringForKey("appId");
      appInfo.pushNotifications = appInfoData.stringForKey("pushNotifications");
      // intForKey maps a JSON true to 1, so these flags may be sent as numbers or as booleans.
      appInfo.removalOfAulBranding = appInfoData.intForKey("removalOfAulBranding");
      appInfo.productManager = appInfoData.intForKey("productManager");
      appInfo.quoteManager = appInfoData.intForKey("quoteManager");
      appInfo.invoiceManager = appInfoData.intForKey("invoiceManager");
      appInfo.customerManager = appInfoData.intForKey("customerManager");
      appInfo.serviceManager = appInfoData.intForKey("serviceManager");
      appInfo.androidNative = appInfoData.booleanForKey("androidNative");
      loadConfig();
  }


  private void loadConfig() {
    // Offline, the cached config is launched directly without downloading files; with no cache,
    // endApp runs.
    configStr = settings.getString(configMgr.getPackageName() + "_config", null);
    if(hasConnection) {

      // The user name is the first dot-separated label of the domain, so "shop.example.com" gives
      // "shop"; the password is the app server key from the app info.
      udm.setUsername(configMgr.getDomainName().split("\\.")[0]);
      udm.setPassword(appInfo.appServerKey);
      // Set before catchTimeOut, so a timeout from here on is handled as a config timeout.
      triedToRetrieveConfig = true;
      catchTimeOut();
      udm.get("/app/config.json", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
              if(answered(true)) {
                AUL_Log.d("udm", responseString);
                configStr = responseString;
                String headerDate = null;
                // Header names are matched case-insensitively, and the last Last-Modified header
                // wins; headerDate stays null when there is none.
                for(Header h: headers) {
                  if("Last-Modified".equalsIgnoreCase(h.getName())) {
                    headerDate = h.getValue();
                  }
                }
                AUL_Log.d("App init", "Header date of config file: " + headerDate);

                String storedDate = ConfigMgr.getInstance().getStoredValue("config");
                AUL_Log.d("App init", "Stored date of config file: " + storedDate);
                // The config counts as unchanged only when both dates exist and match. With no
                // Last-Modified header, every launch takes the full-download path.
                if(storedDate != null && headerDate != null && storedDate.equals(headerDate)) {
                  AUL_Log.d("App init", "Updating files!");
                  downloadFiles(false);
                } else {
                  AUL_Log.d("App init", "Downloading all files!");
                  downloadFiles(true);
                  // Stored so that the next launch with the same Last-Modified value takes the
                  // update path.
                  ConfigMgr.getInstance().storeValue("config", headerDate);
                }
              }
            }

            @Override
            public void onFailure(String responseString, java.lang.Throwable throwable) {
              if(answered(true)) {
                AUL_Log.d("udm", responseString);
                AUL_Log.e("udm", "HttpRequestFailed", throwable);

                // configStr still holds the cached copy here; it is treated as unchanged, so the
                // stored file lists are reused.
                if(configStr == null) {
                  endApp();
                } else {
				  downloadFiles(false);
                }
              }
            }
          }
      );
    } else {
      if(configStr == null) {
        endApp();
      } else {
        launchApp();
      }
    }
  }

  /**
   * The stored lists are reused when the config is unchanged. Otherwise the config tree is walked
   * again and the lists are stored anew. Every path ends by starting the download queue, but for a
   * config without a readable root screen, which shows the no-server-response dialog instead.
   */
  private void downloadFiles(boolean hasConfigChanged) {
    boolean forceDL = false;

    //Force update files if version changed
    try {
      // When versionName differs from the stored "version", or none is stored, the file lists are
      // rebuilt even for an unchanged config. The new version is stored right away.
      PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
      String appVersion = pInfo.versionName;
      String storedVersion = ConfigMgr.getInstance().getStoredValue("version");

      if(storedVersion==null || storedVersion.length()==0 || !storedVersion.equals(appVersion)) {
        forceDL = true;
        ConfigMgr.getInstance().storeValue("version", appVersion);
      }
    }
    catch(PackageManager.NameNotFoundException nfex) {
      // If the version lookup fails, forceDL stays false and only the config state decides.
      AUL_Log.e("APP INIT - DL FILES", "Could not get app version", nfex);
    }

    // Stays null when the config changed, which forces the rebuild below.
    String files = null;
    if(!hasConfigChanged) {
      //Retrieve previously downloaded files
      files = ConfigMgr.getInstance().getStoredValue("phpfileslist");

      if(files != null && files.length() > 0) {
        // File names are stored joined by ":::", the format written further down.
        String[] filesArray = files.split(":::");
        for(int i = 0; i < filesArray.length; i++) {
          configMgr.getUDM().getDlQue().getDownloadQueueList().add(filesArray[i]);
        }
      }

      String stockIconsList = ConfigMgr.getInstance().getStoredValue("stockiconslist");
      if(stockIconsList != null && stockIconsList.length() > 0) {
        // Entries are split on ":::::" before each is split on ":::" into name and type, because
        // the shorter separator is part of the longer one. For example, "a.png:::x:::::b.png:::y"
        // gives ["a.png:::x", "b.png:::y"].
        String[] filesArray = stockIconsList.split(":::::");
        for(int i = 0; i < filesArray.length; i++) {
          String[] stockIcon = filesArray[i].split(":::");
          // Stored entries are added to the queue lists, not written in place of them.
          configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().add(stockIcon[0]);
          configMgr.getUDM().getDlQue().getStockIconsMap().put(stockIcon[0], stockIcon[1]);
        }
      }
    }

    // The tree is walked when the config changed, when no file list is stored, or when the app
    // version changed.
    if(hasConfigChanged || files == null || forceDL) {
      Config onion = null;
      try {
        // Element 1 of the config array is walked as the top-level screen; element 0 supplies the
        // general header and footer.
        onion = new ConfigArray(configStr).getConfigAtIndex(1);
      }
      catch(Exception e) {
        AUL_Log.e("udm", "unable to create config file", e);
      }
      if(onion == null) {
        // show a dialog if the config could not be read, as for unreadable app info
        AUL_AlertDialogManager.createNoServerResponseAlertDialog(currentActivity);
        return;
      }
      getContentFiles(onion, null);
      try {
        // The header and footer are optional; a missing or unreadable one only logs a warning.
        Config glHeader = new ConfigArray(configStr).getConfigAtIndex(0).configForKey("glHdr");
        getContentFiles(glHeader, null);
      }
      catch(Exception e) {
        AUL_Log.w("udm", "unable to create config file for general header");
      }
      try {
        Config glFooter = new ConfigArray(configStr).getConfigAtIndex(0).configForKey("glFtr");
        getContentFiles(glFooter, null);
      }
      catch(Exception e) {
        AUL_Log.w("udm", "unable to create config file for general footer");
      }

      // Names are joined with ":::" and no trailing separator, so [a, b] gives "a:::b". The stored
      // list lets a later launch with an unchanged config skip this walk.
      String phpfileslist = "";
      for(int i = 0; i < configMgr.getUDM().getDlQue().getDownloadQueueList().size(); i++) {
        String fileName = configMgr.getUDM().getDlQue().getDownloadQueueList().get(i);
        phpfileslist += fileName;
        if(i < configMgr.getUDM().getDlQue().getDownloadQueueList().size() - 1)
          phpfileslist += ":::";
      }
      ConfigMgr.getInstance().storeValue("phpfileslist", phpfileslist);

      String stockIconList = "";
      for(int i = 0; i < configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().size(); i++) {
        String fileName = configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().get(i);
        // Each entry is name:::type, and entries are joined by ":::::", which is the form parsed
        // above.
        stockIconList += fileName + ":::" + configMgr.getUDM().getDlQue().getStockIconType(fileName);
        if(i < configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().size() - 1)
          stockIconList += ":::::";
      }
      ConfigMgr.getInstance().storeValue("stockiconslist", stockIconList);
    }

    configMgr.getUDM().getDlQue().downloadFilesInQueue(this);
  }

  /**
   * commit writes synchronously, so both cached strings are saved before the activity finishes. A
   * later launch with no network then has them to fall back on.
   */
  public void launchApp() {
    ConfigMgr.getInstance().setShared(settings);
    launched = true;
    settings.edit().putString(configMgr.getPackageName() + "_appInfo", appInfoStr).putString(configMgr.getPackageName() + "_config", configStr).commit();
    pluginMgr.setInitialConfig(configStr);
    pluginMgr.firstPage(currentActivity);
    currentActivity.finish();
  }

  /**
   * Nothing is launched on this path, and the current activity is left open under the dialog.
   */
  private void endApp(){
    AUL_AlertDialogManager.createNoConnectionAlertDialog(currentActivity);

  }

  /**
   * Call the class method for downloading files for the onion. When complete call the method for all children
   * 
   * @param onion
   *          the screen config whose content files are queued
   * @param parentScreenType
   *          the screen type of the parent onion, or null at the top level
   */
  private void getContentFiles(Config onion, String parentScreenType) {
    // A screen whose "st" type has no plugin class is skipped together with its whole sub-tree.
    String screenType = onion.stringForKey("st");
    Class<?> pluginClass = pluginMgr.typeLookup(screenType);
    if(pluginClass != null) {
      Plugin.invokeGetContentFile(onion, configMgr);

      // For a child screen, the parent plugin's static getContentFiles(Config, ConfigMgr) is also
      // called with the child, so a parent can queue files for its sub-screens.
      if(parentScreenType != null) {
        Class<?> parentPluginClass = pluginMgr.typeLookup(parentScreenType);
        Method parentClassMethod;
        try {
          parentClassMethod = parentPluginClass.getMethod("getContentFiles", Config.class, ConfigMgr.class);
          // A null target works because the method is static. A parent plugin without this method
          // is only logged, and the walk goes on.
          parentClassMethod.invoke(null, onion, configMgr);
        }
        catch(NoSuchMethodException e) {
          AUL_Log.e("udm", "Method getBaseContentFiles(Config, String) does not exist:", e);
        }
        catch(IllegalAccessException e) {
          AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
        }
        catch(InvocationTargetException e) {
          AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
        }
      }

      // The "sm" sub-screens are walked depth-first with this screen's type as their parent; when
      // there is no array, the screen is a leaf.
      ConfigArray subMenuOnions = onion.arrayForKey("sm");
      if(subMenuOnions != null) {
        int smLength = subMenuOnions.length();
        for(int i = 0; i < smLength; i++) {
          getContentFiles(subMenuOnions.getConfigAtIndex(i), screenType);
        }
      }
    }
  }

  /**
   * Values parsed from the "data" object of the app info; the constants name the same keys that
   * appInfoReceived reads as literals. Within this class only appServerKey is read.
   */
  public class Appinfo {
    String appServerKey;
    String flurryAppId;
    String appName;
    String pushWooshAppId;
    String appStatus;
    String virtualServerUsername;
    String virtualServerPassword;
    String appId;
    String pushNotifications;
    int removalOfAulBranding;
    int productManager;
    int quoteManager;
    int invoiceManager;
    int customerManager;
    int serviceManager;
    boolean androidNative;

    public final static String APP_SERVER_KEY = "appServerKey";
    public final static String FLURRY_APP_ID = "flurryAppId";
    public final static String APP_NAME = "appName";
    public final static String PUSH_WOOSH_APP_ID = "pushWooshAppId";
    public final static String APP_STATUS = "appStatus";
    public final static String VIRTUAL_SERVER_USERNAME = "virtualServerUsername";
    public final static String VIRTUAL_SERVER_PASSWORD = "virtualServerPassword";
    public final static String APP_ID = "appId";
    public final static String PUSH_NOTIFICATIONS = "pushNotifications";
    public final static String REMOVAL_OF_AUL_BRANDING = "removalOfAulBranding";
    public final static String PRODUCT_MANAGER = "productManager";
    public final static String QUOTE_MANAGER = "quoteManager";
    public final static String INVOICE_MANAGER = "invoiceManager";
    public final static String CUSTOMER_MANGER = "customerManager";
    public final static String SERVICE_MANAGER = "serviceManager";
    public final static String ANDROID_NATIVE = "androidNative";
  }
}
