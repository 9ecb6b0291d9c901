package com.zenlara.sdk.platform.ai;

/**
 * Splash callbacks; the same as IAListener plus a countdown tick after the ad is shown.
 */
public interface ISplaListener {
    /**
     * 广告加载失败
     *
     * @param value   错误码
     * @param message 错误Message
     */
    void onLoadFail(int value, String message);

    /**
     * 广告加载成功
     */
    void onLoadSuccess();

    /**
     * 广告被打开
     */
    void onAdOpen();

    /**
     * 广告被关闭
     */
    void onAdClose();

    /**
     * 广告被点击
     */
    void onAdClick();

    /**
     * 广告被展示后的倒计时
     *
     * @param time 倒计时
     */
    void onAdCountdown(int time);
}
