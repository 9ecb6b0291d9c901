/*
 * Adds a countdown tick to the base callbacks; SplashListenerClass forwards it.
 */
package com.zenlara.sdk.adInterface;

public interface SplashAdListener extends AdListener {
    /**
     * @param time 开屏广告剩余秒数
     */
    void onAdCountdown(int time);
}
