/*
 * Shows a downloaded content file or a web address in a full-size WebView on a black frame.
 * createView fills fURL from the config only when a subclass has not set it already. It then turns
 * fURL into a loadable address with getLocalUrl, configures the WebView and loads it.
 * getContentFiles queues the same config value for download, so a plain file name expects that
 * file to be saved in the files directory first. The AUL_WebClient is handed the outer frame as
 * well as the activity.
 */
package com.pribevel.buildit.plugins;

import android.content.Context;
import android.content.res.Configuration;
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
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

import java.io.File;

/**
 * Shows the content file named under "f" in a WebView. The sync downloads that file into the
 * app's files directory. An http(s) fURL shows its local copy when one was saved, else the URL.
 */
public class BI_LoadServerContentFile extends Plugin {
    /**
     * The screen type and the content-file config key are the same string.
     */
    private static final String SCREEN_TYPE = Plugin.SERVER_CONTENT_FILE;

    /**
     * The file or URL to show. Subclasses may set it before calling createView.
     */
    protected String fURL;

    private WebView webView;

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Queues the content file named under "f".
     */
    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
        // An empty name queues nothing.
        String fileStr = onion.stringForKey(SERVER_CONTENT_FILE);
        if (!fileStr.equals("")) {
            configMgr.getUDM().getDlQue().addFile(fileStr);
        }
    }

    /**
     * @return true on a large screen or more.
     */
    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits. The size constants rise with screen size, so
        // both LARGE and XLARGE count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public View createView(FragmentActivity activity) {
        FrameLayout overLayout = new FrameLayout(activity);
        overLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, WEIGHT_ONE));
        overLayout.setBackgroundColor(Color.BLACK);

        LinearLayout layout = new LinearLayout(activity);
        overLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // A value set by a subclass takes priority; the config is read only when fURL is still
        // null.
        if (fURL == null) {
            fURL = getConfig().stringForKey(SERVER_CONTENT_FILE);
        }
        String url = getLocalUrl(activity);
        AUL_Log.d("plugin", "URL to load is: " + url);

        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Together with overview mode, this opens wide pages zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AUL_WebClient(activity, overLayout));
        webView.loadUrl(url);

        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return overLayout;
    }

    /**
     * A file name gives the file in the files directory. An http(s) URL gives its local copy when
     * there is one, else the URL itself.
     */
    private String getLocalUrl(Context context) {
        if (fURL.startsWith("http://") || fURL.startsWith("https://")) {
            // The local copy is looked up under the name BI_LegalNoticeView.formatExternalUrl
            // gives the URL, inside the files directory.
            File local = new File(context.getFilesDir(), BI_LegalNoticeView.formatExternalUrl(fURL));
            if (local.exists()) {
                return "file://" + local.getAbsolutePath();
            }
            return fURL;
        }
        return "file://" + context.getFilesDir() + "/" + fURL;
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
}
