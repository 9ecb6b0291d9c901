/*
 * Splash ad; its listener goes into initialize, and GConstructClass and TConstructClass pass such
 * a listener to their splash constructors.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 开屏广告：initialize之后立即加载，填充adContainer，点击skipView跳过
 */
public interface SplashAdInterface extends AdInterface {
    void initialize(Activity activity, ViewGroup adContainer, String appId, String posId, View skipView, SplashAdListener listener);
}
