package com.zenlara.sdk.platform.ai;

import java.util.List;

/**
 * 原生广告加载结果回调
 */
public interface INatiListener {
    /**
     * 广告加载失败
     *
     * @param value   错误码
     * @param message 错误Message
     */
    void onLoadFail(int value, String message);

    /**
     * 广告加载成功
     *
     * @param list 广告数据，展示时调用INatiData.onExposured，点击时调用INatiData.onClicked
     */
    void onLoadSuccess(List<INatiData> list);
}
