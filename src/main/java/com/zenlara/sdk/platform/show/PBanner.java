/*
 * Banner ad that wraps a BannerAdInterface built by ConstructClass. When the ad object reports a
 * GDT or TT source through PBase, this class loads the banner from GdtManager or TtManager into
 * the stored container. Public calls such as loadAd, setRefreshRate and setShowCloseButton forward
 * to the wrapped ad and do nothing when construction failed. The close-button choice is also
 * remembered so that a later GDT load uses it.
 */
package com.zenlara.sdk.platform.show;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.platform.framework.ConstructClass;
import com.zenlara.sdk.platform.framework.GdtManager;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TtManager;
import com.zenlara.sdk.platform.utils.ErrorCode;
import com.zenlara.sdk.platform.utils.PlatformConfig;

/**
 * 横幅广告类
 */
public class PBanner extends PBase {

    /**
     * Set only through setAdListener, and only once bannerAd exists; load failures from the GDT
     * and TT paths are reported here.
     */
    private AdListener listener;
    private int refreshInterval = 29;
    /**
     * Records whether setShowCloseButton was ever called; it goes to GdtManager.loadBanner
     * together with showCloseButton.
     */
    private boolean closeButtonSet = false;
    private boolean showCloseButton = false; // 显示关闭按钮
    private BannerAdInterface bannerAd;
    private ViewGroup container;

    /**
     * 构造方法
     *
     * @param activity Activity
     * @param container ViewGroup
     * @param appId   String
     * @param posId    String
     * @param listener  AdListener
     */
    public PBanner(Activity activity, ViewGroup container, String appId, String posId, AdListener listener) {
        super(activity, appId);

        try {
            bannerAd = new ConstructClass(activity).getBannerAd();

            bannerAd.initialize(activity, container, appId, posId);
            // Registering this object lets the ad call descriptionContent when it picks a source.
            bannerAd.setAdInternaInterface(this);

            this.container = container;

            super.setParams(bannerAd, listener);
            this.setAdListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }

    }

    @Override
    protected void gadCreate() {

        // PBase already checks hasGdt before calling this, so this check only matters for direct
        // calls.
        if (SDK.hasGdt()) {
            try {
                GdtManager.getInstance(getActivity()).loadBanner(getActivity(), container, closeButtonSet, showCloseButton, listener, bannerAd);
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
                GdtManager.getInstance(getActivity()).initBannerRequestTimes();
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) {
                    listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }

        if (SDK.hasTT()) {
            try {
                TtManager.getInstance(getActivity()).initBannerRequestTimes();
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
            // Unlike gadCreate there is no hasTT check; PBase calls this only after TtManager
            // reports itself initialized.
            TtManager.getInstance(getActivity()).loadBanner(getActivity(), container, listener, bannerAd);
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
        if (bannerAd != null) {
            bannerAd.loadAd();
        }
    }

    /**
     * 设置外界的逻辑回调实例
     *
     * @param adListener AdListener
     */
    public void setAdListener(final AdListener adListener) {
        if (bannerAd != null) {
            this.listener = adListener;
            bannerAd.setAdListener(adListener);
        }
    }

    /**
     * 设置刷新频率
     *
     * @param units int
     */
    public void setRefreshRate(int units) {
        // Forwarded as given; the refreshInterval field is not changed by this call.
        if (bannerAd != null) {
            bannerAd.setRefreshRate(units);
        }
    }

    /**
     * 是否展示关闭按钮
     *
     * @param isShowCloseButton boolean
     */
    public void setShowCloseButton(boolean isShowCloseButton) {
        if (bannerAd != null) {
            // Both values are kept only when bannerAd exists, so they reach gadCreate only if
            // construction succeeded.
            closeButtonSet = true;
            showCloseButton = isShowCloseButton;
            bannerAd.setShowCloseButton(isShowCloseButton);
        }
    }

    /**
     * 对外展示广告接口
     */
    public void showAd() {

        // SSP is PBase's initial adSource; showing happens only until descriptionContent picks a
        // source, after which this method does nothing.
        if (getAdSource() == PlatformConfig.AdSource.SSP) {
            if (SDK.hasGdt()) {
                try {
                    // GDT's banner is shown before the wrapped ad's own showAd.
                    GdtManager.getInstance(getActivity()).showBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
                    }
                }
            }
           
            if (bannerAd != null) {
                bannerAd.showAd();
            }

        }
    }


}
