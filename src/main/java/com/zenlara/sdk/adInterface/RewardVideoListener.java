package com.zenlara.sdk.adInterface;

/**
 * 激励视频事件监听接口，开发者通过实现该接口，可以获得视频广告的播放情况
 */
public interface RewardVideoListener {
    /**
     * 广告播报出错回调
     */
    void onVideoError();

    /**
     * 广告播放完毕
     */
    void onVideoComplete();

    /**
     * 视频播放页关闭回调
     */
    void onVideoClose();

    /**
     * @param verify 是否验证成功，true表示成功，false表示失败
     * @param amount 奖励数量
     * @param name   奖励名称
     */
    void onVideoVerify(boolean verify, int amount, String name);

    /**
     * 视频广告show成功回调
     */
    void onAdShow();

    /**
     * 广告条点击回调
     */
    void onAdVideoBarClick();
}
