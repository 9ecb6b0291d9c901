package com.base.splash;

import android.app.Activity;
import android.util.Log;

public class MS {

    /**
     * Called just before the game starts. Logs the time since the previous game launch (the
     * first time, since now) and stores this launch's time in seconds.
     */
    public static void onGameLaunch(Activity activity) {
        long now = System.currentTimeMillis() / 1000;
        long last = Utils.loadTimestamp(activity);
        Log.i("MS", "onGameLaunch " + (now - last) + "s after the previous launch");
        Utils.saveTimestamp(activity, now);
    }
}
