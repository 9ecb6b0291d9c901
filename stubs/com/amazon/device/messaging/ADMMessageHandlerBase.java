// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageHandlerBase: a service
// that handles each intent it is started with: a registration keeps the id and calls onRegistered
// (or onRegistrationError), a message calls onMessage.
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class ADMMessageHandlerBase extends Service {

	protected ADMMessageHandlerBase(String className) {
	}

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onMessage(Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				getSharedPreferences(ADM.PREFERENCES, Context.MODE_PRIVATE).edit().putString(ADM.EXTRA_REGISTRATION_ID, regId).commit();
				onRegistered(regId);
			} else {
				onRegistrationError(intent.getStringExtra("error"));
			}
		} else if (intent != null && ADM.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
