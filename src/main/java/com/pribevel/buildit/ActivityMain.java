package com.pribevel.buildit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.utils.AUL_Log;
import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

/**
 * Universal app to render instructions from a web service
 * 
 */
public class ActivityMain extends FragmentActivity {

  // Instance state keys
  private static final String TASK_FRAGMENT_TAG = "task";

  private static final int PRIMARY_LAYOUT_ID = 1;
  private String forcePackageName = null;
  protected String APP_ID;
  private String secretKey = null;

  BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
    @Override
    public void onRegisterActionReceive(Context context, Intent intent) {
      checkMessage(intent);
    }
  };

  private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
    @Override
    protected void onMessageReceive(Intent intent) {
      // JSON_DATA_KEY contains JSON payload of push notification.

      showMessage("push message is " + intent.getExtras().getString(JSON_DATA_KEY));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Outside debug mode, an uncaught exception on any thread is logged, a relaunch of this
    // activity is scheduled, and the process exits.
    if(!AUL_Log.isDebug()) {
      final Activity main = this;
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
          AUL_Log.e("ActivityMain", "FATAL ERROR: UNCAUGHT EXCEPTION", ex);

          // Copies the launching intent so the relaunched activity starts the same way.
          Intent mStartActivity = new Intent(getIntent());
          int mPendingIntentId = 123456;
          PendingIntent mPendingIntent = PendingIntent.getActivity(main, mPendingIntentId, mStartActivity,
              PendingIntent.FLAG_CANCEL_CURRENT);
          AlarmManager mgr = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
          // The relaunch is scheduled 100 ms ahead, so the alarm fires after System.exit below has
          // ended this process.
          mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
          System.exit(0);
        }
      });
    }
    //Setup push notifications if APPID is non null
    if(APP_ID!=null && !APP_ID.equals("")) {
      // Push setup is skipped while APP_ID is null or empty. This class never assigns APP_ID
      // itself.
      registerReceivers();
      PushManager pushManager = new PushManager(this, APP_ID, "YOUR_GCM_SENDER_ID");

      //Start push manager, this will count app opens for Pushwoosh stats as well
      pushManager.onStartup(this);
      checkMessage(getIntent());
    }

    //set up the package name
    if(forcePackageName == null)
      forcePackageName = getPackageName();

//  Demo force package name for a demo app
    if(forcePackageName.equals("com.example.demoalpha"))
       forcePackageName = "com.example.alphademo";

    // ConfigMgr is a shared singleton. AppInit keys its cached app info and config by the package
    // name set here.
    ConfigMgr configMgr = ConfigMgr.getInstance();
    configMgr.setPackageName(forcePackageName);
    configMgr.setSecretKey(this.secretKey);
    configMgr.setDisplaySize(this.getWindowManager());

    // Create the primary layout
    LinearLayout layout = new LinearLayout(this);
    // The UI fragment is added into this container by id, so the id must be set before the
    // transaction below.
    layout.setId(PRIMARY_LAYOUT_ID);
    layout.setBackgroundColor(Color.BLACK);

    // Take action for first launch of this Activity
    if(savedInstanceState == null) {

      // Create the Fragment to house onion rendering and add it to the layout
      FragmentManager fragMgr = getSupportFragmentManager();
      FragmentTransaction fragTrans = fragMgr.beginTransaction();
      MainUiFragment uiFragment = new MainUiFragment();
      MainThreadFragment threadFragment = new MainThreadFragment();
      fragTrans.add(layout.getId(), uiFragment);
      // Added without a container, so this fragment has no view and is known only by
      // TASK_FRAGMENT_TAG.
      fragTrans.add(threadFragment, TASK_FRAGMENT_TAG);
      fragTrans.commit();
    }
    setContentView(layout);
  }

  /**
   * Set the package name that should be used to configure the app. Must be called
   * before the Activity is displayed.
   * 
   * @param packageName
   *          the package name to configure the app with
   */
  public void setForcePackageName(String packageName) {
    // Read once in onCreate. If it is still null there, getPackageName() is used.
    this.forcePackageName = packageName;
  }

  /**
   * Sets the debug mode. If true, full logging will be enabled, otherwise it will be disabled
   * 
   * @param debug
   *          true to enable full logging
   */
  public void setForceDebugMode(Boolean debug) {
    AUL_Log.setMode(debug);
  }

  /**
   * Sets the secret key. Screens that require user login will not appear if this is not set
   * 
   * @param key
   *          the secret client secret key to validate your app
   */
  public void setSecretKey(String key) {
    // Passed to ConfigMgr in onCreate, so it must be set before then. It may stay null.
    this.secretKey = key;
  }

  /**
   * Called from onCreate when APP_ID is set, and again from every onResume. Any earlier registration
   * is dropped first, so each push message is received once.
   */
  public void registerReceivers() {
    unregisterReceivers();
    IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

    registerReceiver(mReceiver, intentFilter);

    registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "." + PushManager.REGISTER_BROAD_CAST_ACTION));
  }

  /**
   * unregisterReceiver throws if the receiver is not registered. That is ignored, so onPause works
   * even when push was never set up.
   */
  public void unregisterReceivers() {
    // Unregister receivers on pause
    try {
      unregisterReceiver(mReceiver);
    } catch(Exception e) {
      // pass.
    }

    try {
      unregisterReceiver(mBroadcastReceiver);
    } catch(Exception e) {
      // pass through
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    registerReceivers();

	}

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceivers();
  }

  /**
   * Only the argument's nullness is checked. Extras are removed from getIntent(), not from this
   * intent.
   */
  private void checkMessage(Intent intent) {
    if(null != intent) {
      resetIntentValues();
    }
  }

  /**
   * Removes the first push event extra found, in the order below, from the current intent. At most
   * one is removed per call.
   */
  private void resetIntentValues() {
    Intent mainAppIntent = getIntent();

    if(mainAppIntent.hasExtra(PushManager.PUSH_RECEIVE_EVENT)) {
      mainAppIntent.removeExtra(PushManager.PUSH_RECEIVE_EVENT);
    } else if(mainAppIntent.hasExtra(PushManager.REGISTER_EVENT)) {
      mainAppIntent.removeExtra(PushManager.REGISTER_EVENT);
    } else if(mainAppIntent.hasExtra(PushManager.UNREGISTER_EVENT)) {
      mainAppIntent.removeExtra(PushManager.UNREGISTER_EVENT);
    } else if(mainAppIntent.hasExtra(PushManager.REGISTER_ERROR_EVENT)) {
      mainAppIntent.removeExtra(PushManager.REGISTER_ERROR_EVENT);
    } else if(mainAppIntent.hasExtra(PushManager.UNREGISTER_ERROR_EVENT)) {
      mainAppIntent.removeExtra(PushManager.UNREGISTER_ERROR_EVENT);
    }
    setIntent(mainAppIntent);
  }

  private void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /**
   * The new intent is made current so resetIntentValues strips its push extra, then replaced with
   * an empty Intent before this method returns.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    checkMessage(intent);
    setIntent(new Intent());
  }
}
