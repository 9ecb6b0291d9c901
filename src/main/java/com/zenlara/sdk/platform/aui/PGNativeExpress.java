/*
 * Shows an ad through two classes reached only by reflection via BaseConstruct. The constructor
 * builds com.core.ui.nativ.GNativeExpressAd and, if it is an AdInterface, wires it to an
 * AdListenerClass adapter and the adInternalnterface from PBase; gadCreate then builds
 * com.extend.gad.ui.Native.GNativeExpress from the container, a GNativeExpressListenerClass
 * adapter and that AdInterface, and loads it at once. Callers use loadAd for the AdInterface and
 * showAd for the reflected object, and each does nothing while its target is null.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.AdInterface;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.g.GNativeExpressListener;
import com.zenlara.sdk.platform.ai.GNativeExpressListenerClass;
import com.zenlara.sdk.platform.ai.IGNatiExpreListener;
import com.zenlara.sdk.platform.framework.BaseConstruct;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PGNativeExpress extends PBase {
    private static final String GNativeExpress_ClassName = "com.extend.gad.ui.Native.GNativeExpress";
    private static final String GNativeExpress_Class_loadAd = "loadAd";
    private static final String GNativeExpress_Class_showAd = "showAd";
    private static final String GNativeExpressAd_ClassName = "com.core.ui.nativ.GNativeExpressAd";
    private AdInterface adInterface = null;

    private Object gNativeExpress = null;
    private IGNatiExpreListener igNatiExpreListener;
    private GNativeExpressListener gNativeExpressListener = null;
    private ViewGroup container;
    public PGNativeExpress(Activity activity, ViewGroup container, String appId, String posId, IGNatiExpreListener igNatiExpreListener) {
        super(activity, appId);
        this.igNatiExpreListener = igNatiExpreListener;
        try {
            if (isInit()) {
                this.container = container;
                this.gNativeExpressListener = new GNativeExpressListenerClass(igNatiExpreListener);
                // The reflected constructor is looked up by the exact types Activity, String,
                // String; if the result is not an AdInterface, adInterface stays null and no
                // listener is attached.
                Object nativeExpressAd = BaseConstruct.getInstance(GNativeExpressAd_ClassName, new Class[]{Activity.class, String.class, String.class}, new Object[]{activity, appId, posId});
                if (nativeExpressAd instanceof AdInterface) {
                    adInterface = (AdInterface) nativeExpressAd;
                    // The caller's listener is wrapped twice: here for AdInterface events, and in
                    // gNativeExpressListener for the reflected GNativeExpress object.
                    adInterface.setAdListener(new AdListenerClass(igNatiExpreListener));
                    adInterface.setAdInternaInterface(adInternalnterface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (igNatiExpreListener != null)
                igNatiExpreListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
        }
    }
    private void loadGAd() {
        // Only acts after gadCreate has built the object; loadAd is looked up with one int
        // parameter and passed 1.
        if (gNativeExpress != null)
            BaseConstruct.invokeMethod(GNativeExpress_ClassName, GNativeExpress_Class_loadAd, gNativeExpress, new Class[]{int.class}, new Object[]{1});
    }

    @Override
    protected void gadCreate() {
        // Each call builds a fresh object that replaces the previous one and loads it straight
        // away, so a later showAd targets the latest object.
        gNativeExpress = BaseConstruct.getInstance(GNativeExpress_ClassName,
                new Class[]{Activity.class, ViewGroup.class, GNativeExpressListener.class, AdInterface.class},
                new Object[]{getActivity(), container, gNativeExpressListener, adInterface});
        loadGAd();
    }

    /**
     * Left empty: this ad keeps no request counts.
     */
    @Override
    protected void initRequestTimes() {
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        if (adInterface != null)
            adInterface.loadAd();
    }

    /**
     * Left empty: only gadCreate builds an ad here.
     */
    @Override
    protected void ttCreate() {
    }

    /**
     * 显示广告
     */
    public void showAd() {
        // showAd takes no parameters, so null types and arguments are passed to the reflective
        // call.
        if (gNativeExpress != null)
            BaseConstruct.invokeMethod(GNativeExpress_ClassName, GNativeExpress_Class_showAd, gNativeExpress, null, null);
    }

    private class AdListenerClass implements AdListener {
        private IGNatiExpreListener listener;

        public AdListenerClass(IGNatiExpreListener listener) {
            this.listener = listener;
        }

        public void onAdClick() {
            if (listener != null)
                listener.onAdClick();
        }

        public void onAdClose() {
            if (listener != null)
                listener.onAdClose();
        }

        public void onAdOpen() {
            if (listener != null)
                listener.onAdOpen();
        }

        @Override
        public void onLoadFail(int code, String message) {
            if (listener != null)
                listener.onLoadFail(code, message);
        }

        /**
         * Load success is not forwarded, so the caller's onLoadSuccess is never called through
         * this adapter.
         */
        public void onLoadSuccess() {
        }
    }
}
