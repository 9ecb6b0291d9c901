/*
 * Banner ad: initialize with the activity, the container and the ids, set refresh and close
 * button, then showAd.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.ViewGroup;

public interface BannerAdInterface extends AdInterface {
    void initialize(Activity activity, ViewGroup viewGroup, String appId, String posId);

    void setRefreshRate(int refreshRate);

    void setShowCloseButton(boolean isShow);

    void showAd();
}
