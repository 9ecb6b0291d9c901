/*
 * Interstitial ad that wraps an InterstitialAdInterface from ConstructClass. Once PBase learns the
 * source from the ad object, it loads the interstitial through GdtManager or TtManager with the
 * stored listener. While the source is still SSP, showAd and showAdAsDialog show the wrapped ad
 * and then ask GdtManager to show its interstitial; after a source is chosen, both do nothing.
 * Every call is a no-op when interstitialAd could not be built.
 */
package com.zenlara.sdk.platform.show;

import android.app.Activity;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.platform.framework.ConstructClass;
import com.zenlara.sdk.platform.framework.GdtManager;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TtManager;
import com.zenlara.sdk.platform.utils.ErrorCode;
import com.zenlara.sdk.platform.utils.PlatformConfig;

/**
 * 插屏类
 */
public class PInterstitial extends PBase {

    private InterstitialAdInterface interstitialAd = null;
    /**
     * Filled by setAdListener in the constructor and passed to both managers on load; failures of
     * those calls are reported through it.
     */
    private AdListener listener = null;

    public PInterstitial(Activity activity, String appId, String posId, AdListener listener) {
        super(activity, appId);
        try {
            // ConstructClass supplies the concrete interstitial implementation; its type is not
            // known here.
            interstitialAd = new ConstructClass(activity).getInterstitialAd();

            interstitialAd.initialize(activity, appId, posId);
            // Lets the ad report its chosen source back through descriptionContent.
            interstitialAd.setAdInternaInterface(this);

            super.setParams(interstitialAd, listener);

            // Without this call listener stays null and Gdt and Tt load failures are dropped
            // silently.
            this.setAdListener(listener);
        } catch (Exception e) {
            // A throw from getInterstitialAd leaves interstitialAd null; a throw from initialize
            // leaves it set but without a listener.
            e.printStackTrace();
            if(listener != null){
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }

    }

    @Override
    protected void gadCreate() {
        // Repeats PBase's hasGdt check, so a direct call without GDT present does nothing.
        if (SDK.hasGdt()) {
            try {
                GdtManager.getInstance(getActivity()).loadInterstitial(getActivity(), listener, interstitialAd);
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
        if (SDK.hasTT()) {
            try {
                TtManager.getInstance(getActivity()).initInterstitialRequestTimes();
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) {
                    listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }

        if (SDK.hasGdt()) {
            try {
                GdtManager.getInstance(getActivity()).initInterstitialRequestTimes();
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
            // No hasTT check here; PBase only calls this after TtManager reports itself
            // initialized.
            TtManager.getInstance(getActivity()).loadInterstitial(getActivity(), listener, interstitialAd);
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
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * 对外展示广告接口
     */
    public void showAd() {
        if (interstitialAd != null) {
            if (getAdSource() == PlatformConfig.AdSource.SSP) {
                // The wrapped ad is shown first and GDT's interstitial second, the reverse of the
                // banner's order.
                interstitialAd.showAd();
                if (SDK.hasGdt()) {
                    try {
                        GdtManager.getInstance(getActivity()).showInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(listener != null) {
                            listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                        }
                    }
                }
            }
        }

    }

    /**
     * 对外展示广告接口
     */
    public void showAdAsDialog() {

        if (interstitialAd != null) {
            if (getAdSource() == PlatformConfig.AdSource.SSP) {
                // Same flow as showAd except that the wrapped ad shows as a dialog; the GDT side
                // uses the same showInterstitial call.
                interstitialAd.showAdAsDialog();
                if (SDK.hasGdt()) {
                    try {
                        GdtManager.getInstance(getActivity()).showInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(listener != null) {
                            listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                        }
                    }
                }
            }
        }

    }

    /**
     * 设置外界的逻辑回调实例
     *
     * @param adListener AdListener
     */
    public void setAdListener(final AdListener adListener) {
        // Ignored when construction failed, so listener stays null and load failures are only
        // printed.
        if (interstitialAd != null) {
            listener = adListener;
            interstitialAd.setAdListener(adListener);
        }
    }
}
