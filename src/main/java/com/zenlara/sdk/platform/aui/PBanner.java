/*
 * Wraps a banner ad behind IAListener callbacks. When isInit() is true, the constructor gets a
 * BannerAdInterface from constructClass, initialises it with the activity, ViewGroup and ids, and
 * wraps the caller's listener in a ListenerClass adapter shared with PBase through setParams.
 * Callers then call loadAd, may change the refresh rate and close button, and call showAd. The
 * gadCreate and ttCreate hooks hand the same container, adapter and banner to GConstructClass or
 * TConstructClass. Every construction exception is printed and reported to the listener as
 * AD_CONSTRUCT_ERROR instead of being thrown.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.platform.ai.IAListener;
import com.zenlara.sdk.platform.framework.GConstructClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TConstructClass;
import com.zenlara.sdk.platform.utils.ErrorMsg;
import com.zenlara.sdk.platform.utils.PlatformConfig;

/**
 * 展示横幅轮播广告
 */
public class PBanner extends PBase {
    private static final String TAG = "PBanner";

    private ViewGroup viewGroup = null;
    private AdListener adListener = null;
    private int refreshRate = 29;

    private BannerAdInterface bannerAdInterface = null;
    private IAListener iAListener = null;
    private boolean isSetShowCloseBtn = false;
    private boolean isShowCloseBtn = false;

    /**
     * If isInit() is false nothing is built and bannerAdInterface stays null, so loadAd,
     * setRefreshRate and setShowCloseButton do nothing, and the listener gets no failure callback.
     */
    public PBanner(Activity activity, ViewGroup viewGroup, String appId, String posId, IAListener iAListener) {
        super(activity, appId);
        this.iAListener = iAListener;
        try {
            if (isInit()) {
                adListener = new ListenerClass(iAListener);
                this.viewGroup = viewGroup;
                bannerAdInterface = constructClass.getBannerAd();
                bannerAdInterface.initialize(activity, viewGroup, appId, posId);
                // Gives the banner the adInternalnterface provided by PBase before setParams hands
                // the banner and adapter to the base class.
                bannerAdInterface.setAdInternaInterface(adInternalnterface);
                super.setParams(bannerAdInterface, adListener);
                setAdListener(adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (iAListener != null)
                iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
        }
    }

    /**
     * Does nothing until a banner exists, so the field and the listener registered on the banner
     * stay the same object.
     */
    private void setAdListener(AdListener adListener) {
        if (bannerAdInterface != null) {
            this.adListener = adListener;
            bannerAdInterface.setAdListener(adListener);
        }
    }

    @Override
    protected void gadCreate() {
        if (SDK.hasGDT()) {
            try {
                // Both close-button flags are passed so an explicit setShowCloseButton(false)
                // differs from no call at all, where both stay false.
                GConstructClass.instance(getActivity()).getGBannerAd(getActivity(), viewGroup, isSetShowCloseBtn, isShowCloseBtn, adListener, bannerAdInterface);
            } catch (Exception e) {
                e.printStackTrace();
                if (iAListener != null)
                    iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    @Override
    protected void initRequestTimes() {
        if (SDK.hasGDT()) {
            try {
                GConstructClass.instance(getActivity()).initGBannerAdRequestTimes();
            } catch (Exception e) {
                e.printStackTrace();
                if (iAListener != null)
                    iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
        if (SDK.hasTT()) {
            try {
                TConstructClass.instance(getActivity()).initTBannerRequestTimes();
            } catch (Exception e) {
                e.printStackTrace();
                if (iAListener != null)
                    iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        if (bannerAdInterface != null)
            bannerAdInterface.loadAd();
    }

    /**
     * 设置翻页间隔
     *
     * @param refreshRate 间隔
     */
    public void setRefreshRate(int refreshRate) {
        if (bannerAdInterface != null) {
            bannerAdInterface.setRefreshRate(refreshRate);
        }
    }

    /**
     * 设置是否显示关闭按钮
     *
     * @param isShow 是否显示关闭按钮
     */
    public void setShowCloseButton(boolean isShow) {
        if (bannerAdInterface != null) {
            // Flags are recorded only when a banner exists; gadCreate reuses them for the banner
            // it builds.
            isSetShowCloseBtn = true;
            isShowCloseBtn = isShow;
            bannerAdInterface.setShowCloseButton(isShowCloseBtn);
        }
    }

    /**
     * 展示横幅
     */
    public void showAd() {
        // Only an SSP source shows anything here; for other sources the call does nothing. With
        // SDK.hasGDT() true, closeGBannerAd runs before the SSP banner is shown.
        if (getAdSource() == PlatformConfig.AdSource.SSP) {
            if (SDK.hasGDT()) {
                try {
                    GConstructClass.instance(getActivity()).closeGBannerAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iAListener != null)
                        iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
            if (bannerAdInterface != null)
                bannerAdInterface.showAd();
        }
    }

    @Override
    protected void ttCreate() {
        try {
            // Unlike gadCreate there is no SDK.hasTT() check here and no close-button flags are
            // passed.
            TConstructClass.instance(getActivity()).getTBanner(getActivity(), viewGroup, adListener, bannerAdInterface);
        } catch (Exception e) {
            e.printStackTrace();
            if (iAListener != null)
                iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
        }
    }
}
