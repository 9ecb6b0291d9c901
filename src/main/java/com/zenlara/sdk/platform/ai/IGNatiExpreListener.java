/*
 * Extends IAListener with callbacks for render success or failure, overlay open and close, and
 * leaving the application.
 */
package com.zenlara.sdk.platform.ai;

public interface IGNatiExpreListener extends IAListener {
    /**
     * 广告渲染失败
     */
    void onRenderFail();

    /**
     * 广告渲染成功
     */
    void onRenderSuccess();

    /**
     * 关闭遮罩层
     */
    void onADCloseOverlay();

    /**
     * 离开应用
     */
    void onADLeftApplication();

    /**
     * 打开遮罩层
     */
    void onADOpenOverlay();
}
