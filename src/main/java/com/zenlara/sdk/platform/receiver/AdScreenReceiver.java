package com.zenlara.sdk.platform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlara.sdk.platform.utils.PAdLog;

/**
 * Registered by MService for screen off, screen on and user present.
 */
public class AdScreenReceiver extends BroadcastReceiver {
	private static final String TAG = "AdScreenReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		PAdLog.v(TAG, intent.getAction());
	}
}
