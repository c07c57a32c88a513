package com.pribevel.buildit.plugins;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;

/**
 * Shows the photo albums of a Facebook page in a WebView. The page name is read from the plugin
 * config under the "fbAlbLst" key.
 */
public class BI_FacebookAlbumList extends BI_WebPage {

	/**
	 * This screen type doubles as the config key getUrl reads.
	 */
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
	protected String getUrl() {
		// The page name is appended without encoding, followed by "/photos_albums"; for example
		// "mypage" gives a path of /mypage/photos_albums.
		return "http://www.facebook.com/" + getConfig().stringForKey(SCREEN_TYPE) + "/photos_albums";
	}
}
