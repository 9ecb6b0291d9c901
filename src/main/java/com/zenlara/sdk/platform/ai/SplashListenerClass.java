/*
 * Adapts SplashAdListener to ISplaListener: the countdown and the five base events go through with
 * the same names and arguments. The target is fixed at construction and may be null, in which case
 * every event is dropped.
 */
package com.zenlara.sdk.platform.ai;

import com.zenlara.sdk.adInterface.SplashAdListener;

/**
 * Passes the ad object's splash events on to the caller's ISplaListener.
 */
public class SplashListenerClass implements SplashAdListener {
    private ISplaListener listener;

    public SplashListenerClass(ISplaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdCountdown(int time) {
        if (listener != null)
            listener.onAdCountdown(time);
    }

    @Override
    public void onLoadFail(int code, String message) {
        // code and message come straight from the ad object and are not mapped to ErrorMsg, unlike
        // the video error in RewardVideoClass.
        if (listener != null)
            listener.onLoadFail(code, message);
    }

    @Override
    public void onLoadSuccess() {
        if (listener != null)
            listener.onLoadSuccess();
    }

    @Override
    public void onAdOpen() {
        if (listener != null)
            listener.onAdOpen();
    }

    @Override
    public void onAdClose() {
        if (listener != null)
            listener.onAdClose();
    }

    @Override
    public void onAdClick() {
        if (listener != null)
            listener.onAdClick();
    }
}
