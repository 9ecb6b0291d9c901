/*
 * Rewarded video that forwards loading and showing to a RewardVideoInterface built by
 * ConstructClass. Its gadCreate, ttCreate and initRequestTimes are empty, so a source reported
 * through descriptionContent loads nothing here, and showAd does not check the source.
 */
package com.zenlara.sdk.platform.show;

import android.app.Activity;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.RewardVideoListener;
import com.zenlara.sdk.platform.framework.ConstructClass;
import com.zenlara.sdk.platform.utils.ErrorCode;

/**
 * 激励视频
 */
public class PRewardVideo extends PBase {

    private RewardVideoInterface rewardVideoAd = null;
    private AdListener listener;

    public PRewardVideo(Activity activity, String appId, String posId, AdListener listener) {
        super(activity, appId);

        try {
            rewardVideoAd = new ConstructClass(activity).getRewardVideoAd();

            rewardVideoAd.initialize(activity, appId, posId);
            rewardVideoAd.setAdInternaInterface(this);

            super.setParams(rewardVideoAd, listener);

            // setAdListener runs setParams again, so PBase and the ad receive the same listener
            // and activity name a second time.
            this.setAdListener(listener);

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoadFail(ErrorCode.AD_CONSTRUCT_ERROR.getCode(), ErrorCode.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    @Override
    protected void gadCreate() {

    }

    @Override
    protected void initRequestTimes() {

    }

    @Override
    protected void ttCreate() {
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        }
    }

    /**
     * 对外展示广告接口
     */
    public void showAd(final RewardVideoListener callback) {
        if (rewardVideoAd != null) {
            // The RewardVideoListener is given per show, separate from the AdListener used for
            // load results.
            rewardVideoAd.showAd(callback);
        }
    }


    /**
     * 设置外界的逻辑回调实例
     *
     * @param adListener AdListener
     */
    public void setAdListener(final AdListener adListener) {
        if (rewardVideoAd != null) {
            listener = adListener;
            rewardVideoAd.setAdListener(listener);
            // Keeps PBase's adListener in step with this class's, since PBase reports its TT init
            // failure there.
            super.setParams(rewardVideoAd, listener);
        }
    }
}
