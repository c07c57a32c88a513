/*
 * Registers the table sub-menu list under the "evtLst" screen type and adds no behaviour of its
 * own; BI_TableViewSubMenu does the listing and the row taps.
 */
package com.pribevel.buildit.plugins;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;

/**
 * Lists the events of the "sm" config array by their "t" title, as the table list does; tapping a
 * row opens that event.
 */
public class BI_EventList extends BI_TableViewSubMenu {

	private static final String SCREEN_TYPE = "evtLst";

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Nothing to queue here; each event queues its own files.
	 */
	public static void getContentFiles(Config onion, ConfigMgr configMgr) {
	}
}
