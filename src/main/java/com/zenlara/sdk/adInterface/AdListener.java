/*
 * Has five callbacks, which wrappers such as SplashListenerClass forward unchanged.
 */
package com.zenlara.sdk.adInterface;

/**
 * 广告事件监听接口，广告对象通过它报告加载、打开、关闭和点击
 */
public interface AdListener {
    void onLoadFail(int code, String message);

    void onLoadSuccess();

    void onAdOpen();

    void onAdClose();

    void onAdClick();
}
