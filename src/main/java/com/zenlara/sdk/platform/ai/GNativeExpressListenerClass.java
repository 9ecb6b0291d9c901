/*
 * Adapts GNativeExpressListener to IGNatiExpreListener: each of the five callbacks goes through
 * under the same name and with no arguments. The target is fixed in the constructor and may be
 * null, in which case every callback does nothing because each method checks it before forwarding.
 */
package com.zenlara.sdk.platform.ai;

import com.zenlara.sdk.adInterface.g.GNativeExpressListener;

/**
 * Passes the render and overlay events on to the caller's IGNatiExpreListener.
 */
public class GNativeExpressListenerClass implements GNativeExpressListener {
    private IGNatiExpreListener listener;

    public GNativeExpressListenerClass(IGNatiExpreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRenderFail() {
        if (listener != null)
            listener.onRenderFail();
    }

    @Override
    public void onRenderSuccess() {
        if (listener != null)
            listener.onRenderSuccess();
    }

    @Override
    public void onADCloseOverlay() {
        if (listener != null)
            listener.onADCloseOverlay();
    }

    @Override
    public void onADLeftApplication() {
        if (listener != null)
            listener.onADLeftApplication();
    }

    @Override
    public void onADOpenOverlay() {
        if (listener != null)
            listener.onADOpenOverlay();
    }
}
