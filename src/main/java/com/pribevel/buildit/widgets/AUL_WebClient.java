/*
 * WebViewClient that lets the WebView follow http, https and file links and passes every other
 * link to an external app. It also keeps a single ProgressBar, which it adds to the given frame on
 * the first onPageStarted; after that each page start makes the spinner visible and each page
 * finish hides it again.
 */
package com.pribevel.buildit.widgets;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pribevel.buildit.plugins.BI_WebPage;
import com.pribevel.buildit.utils.AUL_Log;

/**
 * WebViewClient of the web page screens. http, https and file links (a downloaded content file
 * linking to another) stay in the WebView, any other scheme (tel:, mailto:, market:, ...) is
 * handed to an external app. A spinner shows in the given frame while a page loads.
 */
public class AUL_WebClient extends WebViewClient {

	private FragmentActivity activity;
	private FrameLayout frame;
	private ProgressBar spinner;

	public AUL_WebClient(FragmentActivity activity, FrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the link itself; the file check has no slashes, so
		// any "file:" form stays inside.
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
			return false;
		}
		AUL_Log.d("WebClient", "Handing URL to an external app: " + url);
		BI_WebPage.throwURLToExternalApp(url, activity);
		// Returning true tells the WebView the link is handled, so it stays on the current page.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Created only once, so redirects and later pages reuse one spinner instead of stacking
		// new views in the frame.
		if (spinner == null) {
			spinner = new ProgressBar(activity);
			frame.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		spinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Guarded because the spinner only exists once onPageStarted has run on this client.
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
	}
}
