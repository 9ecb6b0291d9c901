/*
 * Native ad; besides the shared setup it takes an ad count and the exposed view.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.View;

public interface NativeAdInterface extends AdInterface {
    void initialize(Activity activity, String appId, String posId);

    void setAdNum(int nums);

    void exposuredAd(View view);
}
