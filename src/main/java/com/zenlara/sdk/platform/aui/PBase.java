package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenlara.sdk.adInterface.AdInterface;
import com.zenlara.sdk.adInterface.AdInternalnterface;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.platform.ai.IAListener;
import com.zenlara.sdk.platform.framework.Adsdk;
import com.zenlara.sdk.platform.framework.ConstructClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.service.MService;
import com.zenlara.sdk.platform.utils.ErrorMsg;
import com.zenlara.sdk.platform.utils.PAdLog;
import com.zenlara.sdk.platform.utils.PlatformConfig;

/**
 * 广告代码抽象层. Subclasses build their ad object only when isInit() is true: SDK.registerPlatform
 * has run. A missing ad core leaves constructClass null, which the subclasses report as
 * AD_CONSTRUCT_ERROR.
 */
public abstract class PBase {
    private static final String TAG = "PBase";
    AdListener adListener;
    private AdInterface adInterface;
    /**
     * Starts at 10000 (the SDK's own source) and is overwritten by descriptionContent.
     */
    int adSource = PlatformConfig.AdSource.SSP;
    private Activity activity;
    protected ConstructClass constructClass = null;

    /**
     * Handed to the ad object, which tells through it the source it served. GDT and TT ads are
     * then created on the main thread by the subclass.
     */
    protected AdInternalnterface adInternalnterface = new AdInternalnterface() {
        @Override
        public void descriptionContent(int source, String data) {
            adSource = source;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adSource == PlatformConfig.AdSource.GDT) {
                        if (SDK.hasGDT())
                            gadCreate();
                    } else if (adSource == PlatformConfig.AdSource.TT) {
                        ttCreate();
                    }
                }
            });
        }
    };

    /**
     * Calls the subclass hook initRequestTimes while subclass fields are still unassigned.
     */
    public PBase(Activity activity, String appId) {
        this.activity = activity;
        if (!SDK.isRegistered()) {
            PAdLog.e(TAG, ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            return;
        }
        try {
            constructClass = new ConstructClass(activity);
        } catch (Exception e) {
            PAdLog.e(TAG, e);
        }
        Adsdk.setAppId(appId);
        MService.startService(activity, appId);
        initRequestTimes();
    }

    protected boolean isInit() {
        return SDK.isRegistered();
    }

    /**
     * The ad object gets the class name of the activity that shows its landing page.
     */
    protected void setParams(AdInterface adInterface, AdListener adListener) {
        this.adInterface = adInterface;
        this.adListener = adListener;
        if (adInterface != null) {
            adInterface.setParams(PlatformConfig.ACTIVITYWEB_CLASSNAME);
        }
    }

    protected abstract void gadCreate();

    protected abstract void ttCreate();

    protected abstract void initRequestTimes();

    public Activity getActivity() {
        return activity;
    }

    public int getAdSource() {
        return adSource;
    }

    /**
     * Passes the ad object's events on to the caller's IAListener.
     */
    protected class ListenerClass implements AdListener {
        private IAListener listener;

        public ListenerClass(IAListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadFail(int code, String message) {
            if (listener != null)
                listener.onLoadFail(code, message);
        }

        @Override
        public void onLoadSuccess() {
            if (listener != null)
                listener.onLoadSuccess();
        }

        @Override
        public void onAdOpen() {
            if (listener != null)
                listener.onAdOpen();
        }

        @Override
        public void onAdClose() {
            if (listener != null)
                listener.onAdClose();
        }

        @Override
        public void onAdClick() {
            if (listener != null)
                listener.onAdClick();
        }
    }
}
