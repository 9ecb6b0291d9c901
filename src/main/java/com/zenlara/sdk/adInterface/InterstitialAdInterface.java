/*
 * Interstitial ad with two ways to show it: showAd or showAdAsDialog.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;

public interface InterstitialAdInterface extends AdInterface {
    void initialize(Activity activity, String appId, String posId);

    void showAd();

    void showAdAsDialog();
}
