package com.zenlara.sdk.platform.ai;

/**
 * 广告加载结果回调
 */
public interface IAListener {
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
}
