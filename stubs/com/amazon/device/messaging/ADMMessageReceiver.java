// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageReceiver: hands each
// ADM broadcast (registration or message) on to the handler service class given by the subclass.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

	private final Class<?> serviceClass;

	public ADMMessageReceiver(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), serviceClass.getName());
		context.startService(service);
	}
}
