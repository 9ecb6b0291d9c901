// Stand-in for FMOD's Java audio device (org.fmod.FMODAudioDevice): the native FMOD libraries are
// not here. It only holds the context the native side would reach for while it is open.
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMODAudioDevice {

	private static Context context = null;

	public static void init(Context c) {
		context = c.getApplicationContext();
		Log.i("FMODAudioDevice", "init");
	}

	public static void close() {
		context = null;
		Log.i("FMODAudioDevice", "close");
	}
}
