/*
 * Members every ad type shares: where events go, where the served source is reported, and loading.
 */
package com.zenlara.sdk.adInterface;

/**
 * 所有广告对象的公共部分
 */
public interface AdInterface {
    void setAdListener(AdListener adListener);

    void setAdInternaInterface(AdInternalnterface adInternalnterface);

    /**
     * @param activityClassName 展示广告落地页的Activity类名
     */
    void setParams(String activityClassName);

    void loadAd();
}
