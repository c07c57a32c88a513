/*
 * Gives BI_WebPage a YouTube embed address through getUrl. The video id is read from the config
 * under the plugin's own screen-type key and appended without encoding.
 */
package com.pribevel.buildit.plugins;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;

/**
 * Shows a YouTube video in a WebView. The video id is read from the plugin config under the
 * "ytVid" key.
 */
public class BI_YoutubeVideoView extends BI_WebPage {

	private static final String SCREEN_TYPE = "ytVid";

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
		return "http://www.youtube.com/embed/" + getConfig().stringForKey(SCREEN_TYPE);
	}
}
