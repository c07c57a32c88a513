/*
 * Shows a Twitter profile page in a WebView inside a black FrameLayout. createView builds the page
 * URL from the config value under "twit", turns on JavaScript, plugins, pinch zoom and
 * fit-to-width display, and hands the view to AUL_WebClient. onSelected loads the profile again
 * whenever the screen is selected. onReselected steps back through the WebView's history and
 * reloads the profile once no history is left.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

public class BI_TwitterWebPageView extends Plugin {
	
	/**
	 * Null until createView runs; onSelected and onReselected do nothing while it is null.
	 */
	private WebView webView;

	private FragmentActivity currentActivity;
	
	private PluginMgr pluginMgr;
	
	private static final String SCREEN_TYPE = "twit";
	
	public static void getContentFiles(final Config pluginConfig,
	            ConfigMgr configMgr) {
	        // Nothing to do
	}
	
	public static String getScreenType() {
    	return SCREEN_TYPE;
    }

	@SuppressWarnings("deprecation")
	@Override
	public View createView(FragmentActivity activity) {
		
		FrameLayout overLayout = new FrameLayout(activity);
		
		overLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, WEIGHT_ONE));
		
		//default background is black
		overLayout.setBackgroundColor(Color.BLACK);
		
		LinearLayout layout = new LinearLayout(activity);
		overLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	
		String url = getTwitterUrl();

		AUL_Log.d("plugin", "URL to load is: " + url);
		
		webView = new WebView(activity);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The @SuppressWarnings on this method covers this deprecated setting.
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webView.loadUrl(url);
	
		//This section allows pinch to zoom.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
	
		// Wide viewport together with overview mode lays the page out at its own width and zooms
		// out so the whole page fits the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new AUL_WebClient(activity, overLayout));
		
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		return overLayout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentActivity = getActivity();

		pluginMgr = PluginMgr.getInstance();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = createView(getActivity());
		
		super.setupFrameUi();
		
		return view;
	}
	
	private String getTwitterUrl(){
		
		Config pluginConfig = getConfig();
		String userName = pluginConfig.stringForKey(BI_TwitterWebPageView.getScreenType());
		String tweetsUrl = "http://twitter.com/" + userName;
		
		return tweetsUrl;
	}
	
	/**
	 * Repeated selection walks back one page at a time, and once there is no history left it
	 * reloads the profile.
	 */
	@Override
	public void onReselected() {
		if(webView != null) {
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				String url = getTwitterUrl();
				if(url != null) {
					webView.loadUrl(url);
				}
			}
		}
	}
	
	@Override
	public boolean onSelected() {
		if(webView != null) {
			String url = getTwitterUrl();
			if(url != null) {
				webView.loadUrl(url);
			}
		}
		return true;
	}
	
	
}
