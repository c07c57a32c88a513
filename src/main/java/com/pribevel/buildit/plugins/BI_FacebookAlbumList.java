package com.pribevel.buildit.plugins;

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
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

/**
 * Shows the photo albums of a Facebook page in a WebView. The page name is read from the plugin config under the
 * "fbAlbLst" key.
 */
public class BI_FacebookAlbumList extends Plugin {

	private WebView webView;

	private static final String SCREEN_TYPE = "fbAlbLst";

	/**
	 * Nothing to queue, because the page is loaded over the network.
	 */
	public static void getContentFiles(final Config pluginConfig, ConfigMgr configMgr) {
		// Nothing to do
	}

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	@Override
	public View createView(FragmentActivity activity) {
		FrameLayout overLayout = new FrameLayout(activity);
		overLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		overLayout.setBackgroundColor(0xFF000000);

		LinearLayout layout = new LinearLayout(activity);
		overLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		String url = getPageUrl();
		AUL_Log.d("plugin", "URL to load is: " + url);

		webView = new WebView(activity);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new AUL_WebClient(activity, overLayout));
		webView.loadUrl(url);

		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return overLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(getActivity());
		super.setupFrameUi();
		return view;
	}

	private String getPageUrl() {
		Config pluginConfig = getConfig();
		String pageName = pluginConfig.stringForKey(SCREEN_TYPE);
		return "http://www.facebook.com/" + pageName + "/photos_albums";
	}

	/**
	 * A repeated tap steps back through the page history, and reloads the page once there is none.
	 */
	@Override
	public void onReselected() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.loadUrl(getPageUrl());
			}
		}
	}

	/**
	 * Each selection reloads the page.
	 */
	@Override
	public boolean onSelected() {
		if (webView != null) {
			webView.loadUrl(getPageUrl());
		}
		return true;
	}
}
