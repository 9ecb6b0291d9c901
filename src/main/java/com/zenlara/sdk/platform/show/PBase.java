/*
 * Shared base for every ad format. The constructor starts the SDK, the tracker and the service,
 * then lets the subclass reset its per-network request counters. The ad object later reports the
 * chosen network through descriptionContent, which stores the source and, on the main thread,
 * calls the subclass's gadCreate or ttCreate. getAdSource exposes the stored source to subclasses.
 */
package com.zenlara.sdk.platform.show;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenlara.sdk.adInterface.AdInterface;
import com.zenlara.sdk.adInterface.AdInternalnterface;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.platform.AdTracker;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TtManager;
import com.zenlara.sdk.platform.service.MService;
import com.zenlara.sdk.platform.utils.ErrorCode;
import com.zenlara.sdk.platform.utils.PlatformConfig;
import com.zenlara.sdk.platform.utils.SdkLog;

/**
 * 基础推广者，这是广告代码抽象层
 *
 */
public abstract class PBase implements AdInternalnterface {

    public static final String AD_TRACK_IMP = "AD_IMP";
    public static final String AD_TRACK_CLICK = "AD_CLICK";
    public static final String AD_TRACK_ACTION = "AD_ACTION";
    public static final String AD_TRACK_DOWNLOAD = "AD_DOWNLOAD";
    AdListener adListener;

    private AdInterface adInterface;
    /**
     * Starts as SSP and is overwritten by each descriptionContent call.
     */
    int adSource = PlatformConfig.AdSource.SSP;//当前广告来源
    Activity activity;
    private String appId;


    public PBase(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        SDK.init(activity.getApplication());
        AdTracker.init(activity, appId);
        MService.startService(activity, appId);
        // Called from this constructor, so the subclass override runs before the subclass's own
        // fields are assigned.
        initRequestTimes();

    }

    protected void setParams(AdInterface adInterface, AdListener adListener) {

        this.adInterface = adInterface;
        this.adListener = adListener;

        if (adInterface != null) {
            // Hands the ad object the class name of MActivity, the activity that hosts the view
            // from getViewWeb.
            adInterface.setParams("com.zenlara.sdk.platform.show.MActivity");
        }
    }

    /**
     * 记录广告来源，并在主线程创建对应平台的广告
     *
     * @param source int
     * @param data   String
     */
    @Override
    public void descriptionContent(final int source, final String data) {

        adSource = source;

        // The runnable reads the adSource field when it runs, not the source argument, so a second
        // call that arrives before it runs decides which network is created for both.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Any source other than GDT or TT, including SSP, creates nothing.
                switch (adSource) {
                    case PlatformConfig.AdSource.GDT: {
                        try {
                            if (SDK.hasGdt()) {
                                gadCreate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkLog.error("PBase", e);
                        }
                        break;

                    }


                    case PlatformConfig.AdSource.TT: {
                        try {
                            // Initialization uses the application context; when the manager still
                            // reports itself uninitialized, the listener gets TT_INIT_ERROR
                            // instead of a load.
                            TtManager.getInstance(activity).init(activity.getApplicationContext());
                            if (TtManager.getInstance(activity).isInitialized()) {
                                ttCreate();
                            } else {
                                if (adListener != null) {
                                    adListener.onLoadFail(ErrorCode.TT_INIT_ERROR.getCode(), ErrorCode.TT_INIT_ERROR.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkLog.error("PBase", e);
                        }
                        break;

                    }
                }

            }
        });
    }

    protected abstract void gadCreate();
    protected abstract void ttCreate();


    protected abstract void initRequestTimes();

    public Activity getActivity() {
        return activity;
    }

    public int getAdSource(){
        return adSource;
    }

}
