/*
 * Gives BI_WebPage a maps search address through getUrl, built from the place text stored under
 * the plugin's own screen-type key.
 */
package com.pribevel.buildit.plugins;

import android.net.Uri;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;

/**
 * Shows a place on Google Maps in a WebView. The place is read from the plugin config under the
 * "gglMps" key.
 */
public class BI_GoogleMapsWebPage extends BI_WebPage {

	private static final String SCREEN_TYPE = "gglMps";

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
	protected String getUrl() {
		// Uri.encode percent-escapes the place text, so "Main St, 5" becomes "Main%20St%2C%205"
		// and cannot break the query string.
		return "http://maps.google.com/maps?q=" + Uri.encode(getConfig().stringForKey(SCREEN_TYPE));
	}
}
