/*
 * Has five callbacks; GNativeExpressListenerClass forwards each unchanged to an
 * IGNatiExpreListener.
 */
package com.zenlara.sdk.adInterface.g;

/**
 * 广点通原生模板广告的渲染和遮罩层事件
 */
public interface GNativeExpressListener {
    void onRenderFail();

    void onRenderSuccess();

    void onADCloseOverlay();

    void onADLeftApplication();

    void onADOpenOverlay();
}
