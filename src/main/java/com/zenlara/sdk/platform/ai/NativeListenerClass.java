package com.zenlara.sdk.platform.ai;

import com.zenlara.sdk.adInterface.NativeAdListener;

import java.util.List;

/**
 * Passes the native ad's results on to the caller's INatiListener. Open, close and click have no
 * counterpart there: the caller reports them itself through INatiData.
 */
public class NativeListenerClass implements NativeAdListener {
    private INatiListener listener;

    public NativeListenerClass(INatiListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadSuccess(List<INatiData> list) {
        if (listener != null)
            listener.onLoadSuccess(list);
    }

    @Override
    public void onLoadFail(int code, String message) {
        if (listener != null)
            listener.onLoadFail(code, message);
    }

    @Override
    public void onLoadSuccess() {
    }

    @Override
    public void onAdOpen() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onAdClick() {
    }
}
