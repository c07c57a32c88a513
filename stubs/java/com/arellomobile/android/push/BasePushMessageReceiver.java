// Stand-in for the push service's message receiver, which is not served: it hands every intent it
// receives to onMessageReceive. The JSON payload travels in the JSON_DATA_KEY extra.
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {
	public static final String JSON_DATA_KEY = "pw_data_json_string";

	@Override
	public final void onReceive(Context context, Intent intent) {
		onMessageReceive(intent);
	}

	protected abstract void onMessageReceive(Intent intent);
}
