package com.zenlara.sdk.platform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlara.sdk.platform.utils.PAdLog;

/**
 * Registered by MService for package added, replaced and removed; notes which app changed.
 */
public class AdAppSetupReceiver extends BroadcastReceiver {
	private static final String TAG = "AdAppSetupReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
		PAdLog.v(TAG, intent.getAction() + " " + packageName);
	}
}
