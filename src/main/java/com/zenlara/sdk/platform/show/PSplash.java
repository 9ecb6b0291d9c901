/*
 * Splash ad that wraps a SplashAdInterface from ConstructClass, handing it the container, skip
 * view and listener at initialization. When PBase learns a GDT or TT source, gadCreate or ttCreate
 * pass the same container, skip view and listener to GdtManager or TtManager. The class also keeps
 * two static request counters, shared by every PSplash in the process, that can be reset,
 * incremented and read.
 */
package com.zenlara.sdk.platform.show;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;
import com.zenlara.sdk.platform.framework.ConstructClass;
import com.zenlara.sdk.platform.framework.GdtManager;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TtManager;
import com.zenlara.sdk.platform.utils.ErrorCode;

/**
 * 开屏广告类
 */
public class PSplash extends PBase {

    private SplashAdInterface splashAd;
    private SplashAdListener listener;
    private View skipView;
    private ViewGroup container;

    /**
     * Static, so the count carries across splash instances until initGDTRequestTimes resets it to
     * 0.
     */
    private static int gdtRequestTimes = 0;
    private static int ttRequestTimes = 0;

    public static void initGDTRequestTimes(){
        gdtRequestTimes = 0;
    }

    public static void initTTRequestTimes(){
        ttRequestTimes = 0;
    }


    public static void addGdtRequestTimes(){
        gdtRequestTimes++;
    }

    public static void addTTRequestTimes(){
        ttRequestTimes++;
    }

    public static int getGdtRequestTimes(){
        return gdtRequestTimes;
    }

    public static int getTTRequestTimes(){
        return ttRequestTimes;
    }

    /**
     * Unlike the other formats, the listener goes into initialize, and there is no setAdListener
     * method.
     */
    public PSplash(Activity activity, ViewGroup container, String appId, String posId, View skipView, SplashAdListener listener) {
        super(activity, appId);
        try {
            splashAd = new ConstructClass(activity).getSplashAd();

            splashAd.initialize(activity, container, appId, posId, skipView, listener);
            splashAd.setAdInternaInterface(this);

            // These fields are set only after initialize returns, so a throw above leaves
            // container, skipView and listener null for later loads.
            this.container = container;
            this.skipView = skipView;
            this.listener = listener;
            // SplashAdListener is passed where PBase expects an AdListener, so PBase's TT init
            // failure also reaches it.
            super.setParams(splashAd, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null){
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    @Override
    protected void gadCreate() {

        // The same hasGdt check PBase makes before calling this.
        if (SDK.hasGdt()) {
            try {
                GdtManager.getInstance(getActivity()).loadSplash(getActivity(), container, skipView, listener, splashAd);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) {
                    listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }

    }

    @Override
    protected void initRequestTimes() {

        if (SDK.hasGdt()) {
            try {
                GdtManager.getInstance(getActivity()).initSplashRequestTimes();
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) {
                    listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }

        if (SDK.hasTT()) {
            try {
                TtManager.getInstance(getActivity()).initSplashRequestTimes();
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
            // Has no hasTT guard; PBase calls it only once TtManager reports itself initialized.
            TtManager.getInstance(getActivity()).loadSplash(getActivity(), container, skipView, listener, splashAd);
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }
}
