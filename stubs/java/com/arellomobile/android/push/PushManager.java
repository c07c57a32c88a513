// Stand-in for the push service's client library, which is not served: the service itself is not
// rebuilt. It keeps the constants the app reads and records that it was started; no message is
// ever sent from here.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {
	public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
	public static final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
	public static final String REGISTER_EVENT = "REGISTER_EVENT";
	public static final String UNREGISTER_EVENT = "UNREGISTER_EVENT";
	public static final String REGISTER_ERROR_EVENT = "REGISTER_ERROR_EVENT";
	public static final String UNREGISTER_ERROR_EVENT = "UNREGISTER_ERROR_EVENT";

	private final String appId;
	private final String senderId;
	private boolean started;

	public PushManager(Context context, String appId, String senderId) {
		this.appId = appId;
		this.senderId = senderId;
	}

	/** Called on each app start; the stand-in only marks itself started. */
	public void onStartup(Context context) {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}
}
