/*
 * Gives BI_WebPage the page address through getUrl. The address is the Facebook base plus the
 * config value stored under the plugin's own screen-type key. That value is appended without
 * encoding, so it must already be a valid path segment.
 */
package com.pribevel.buildit.plugins;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;

/**
 * Shows a Facebook page in a WebView. The page name is read from the plugin config under the
 * "fbPg" key.
 */
public class BI_FaceBookWebPage extends BI_WebPage {

	private static final String SCREEN_TYPE = "fbPg";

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
		return "http://www.facebook.com/" + getConfig().stringForKey(SCREEN_TYPE);
	}
}
