package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

/**
 * Screen that shows the URL stored under key "w" in a WebView inside a black frame.
 */
public class BI_WebPage extends Plugin {

    // Constants.
    private static final String SCREEN_TYPE = "w";
    /**
     * Same string as SCREEN_TYPE; it is also the config key holding the URL.
     */
    public static final String WEB_TYPE = "w";

    /**
     * Returns the type that identifies this type of screen.
     * @return the screen type.
     */
    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Attempt to throw the url provided to an external app which handles it.
     * If there are no installed apps which can handle the URI then do nothing.
     */
    public static void throwURLToExternalApp(String url, Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Thrown when no installed app handles the URI; the error is logged and otherwise ignored.
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            AUL_Log.d("WebClient", "Could not launch Intent: No application found to handle it. Do nothing.");
        }      
    }

    private FragmentActivity currentActivity;

    private boolean isYouTubeVideo = false;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build the UI for this plugin.
        View view = createView(getActivity());
        super.setupFrameUi();
        return view;
    }

    /**
     * When the WebPage is reselected, go back in its history, or reload the homepage if there is none.
     */
    @Override
    public void onReselected() {
        if (webView != null) {
            // Reselecting acts as back navigation. Only at the start of the history is the
            // configured URL loaded again, and a null URL leaves the page as it is.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                String url = getUrl();
                if (url != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

	@Override
	public View createView(FragmentActivity activity) {
	    FrameLayout overLayout = new FrameLayout(activity);
        // Weight 1 lets the frame fill a LinearLayout parent.
        LinearLayout.LayoutParams fullScreenLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, WEIGHT_ONE);
        overLayout.setLayoutParams(fullScreenLayoutParams);
        overLayout.setBackgroundColor(Color.BLACK);

        LinearLayout layout = new LinearLayout(activity);
        overLayout.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        String url = getUrl();
        AUL_Log.d("plugin", "URL to load is: " + url);

        webView = new WebView(activity);
        webView.setBackgroundColor(Color.BLACK);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(PluginState.ON);
		webView.loadUrl(url);
		
		// Enable zooming.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AUL_WebClient(activity, overLayout));
        layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return overLayout;
	}

    /**
     * The page to show: the URL under "w". The pages of other services give their own.
     */
    protected String getUrl() {
        return getConfig().stringForKey(WEB_TYPE);
    }

    /**
     * When the web view is selected, reload the configured page.
     */
    @Override
    public boolean onSelected() {
        // Always returns true. With no view yet or no URL configured, nothing is loaded.
        if (webView != null) {
            String url = getUrl();
            if (url != null) {
                webView.loadUrl(url);
            }
        }
        return true;
    }
}
