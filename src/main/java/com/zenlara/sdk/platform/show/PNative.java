/*
 * Native ad that wraps a NativeAdInterface from ConstructClass; only the TT source triggers a
 * load, since gadCreate is empty. The caller supplies a NativeAdListener through setAdListener
 * after construction, and TtManager.loadNative receives whatever listener is set by the time PBase
 * calls ttCreate. exposuredAd, loadAd and setAdNum forward to the wrapped ad and do nothing if it
 * was not built.
 */
package com.zenlara.sdk.platform.show;

import android.app.Activity;
import android.view.View;

import com.zenlara.sdk.adInterface.NativeAdInterface;
import com.zenlara.sdk.adInterface.NativeAdListener;
import com.zenlara.sdk.platform.framework.ConstructClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TtManager;
import com.zenlara.sdk.platform.utils.ErrorCode;

/**
 * 原生广告类
 */
public class PNative extends PBase {

    private NativeAdInterface nativeAd = null;
    /**
     * No constructor argument sets this; it stays null until setAdListener, so construction
     * failures reach no listener.
     */
    private NativeAdListener listener = null;

    public PNative(Activity activity, String appId, String posId) {
        super(activity, appId);
        try {
            nativeAd = new ConstructClass(activity).getNativeAd();

            nativeAd.initialize(activity, appId, posId);
            nativeAd.setAdInternaInterface(this);

            // listener is null here, so PBase keeps a null listener even after setAdListener
            // runs later.
            super.setParams(nativeAd, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    @Override
    protected void gadCreate() {

    }

    public void exposuredAd(View view) {
        if (nativeAd != null) {
            nativeAd.exposuredAd(view);
        }

    }

    @Override
    protected void initRequestTimes() {
        if (SDK.hasTT()) {
            try {
                TtManager.getInstance(getActivity()).initNativeRequestTimes();
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) {
                    listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }
    }

    @Override
    protected void ttCreate() {
        try {
            // If setAdListener was not called before the source arrives, loadNative gets a null
            // listener.
            TtManager.getInstance(getActivity()).loadNative(getActivity(), listener, nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    /**
     * 加载广告接口
     */
    public void loadAd() {
        if (nativeAd != null) {
            nativeAd.loadAd();
        }
    }

    /**
     * 设置外界的逻辑回调实例
     *
     * @param adListener AdListener
     */
    public void setAdListener(final NativeAdListener adListener) {
        // The wrapped ad gets the listener before the field does; both are skipped when nativeAd
        // is null.
        if (nativeAd != null) {
            nativeAd.setAdListener(adListener);
            this.listener = adListener;
        }
    }

    /**
     * 设置拉取广告数量
     *
     * @param num int
     */
    public void setAdNum(int num) {
        if (nativeAd != null) {
            nativeAd.setAdNum(num);
        }

    }
}
