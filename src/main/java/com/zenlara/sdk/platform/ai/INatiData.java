package com.zenlara.sdk.platform.ai;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

/**
 * One loaded native ad, offering its text, image URLs and exposure and click reporting.
 */
public interface INatiData {

    /**
     * @return 广告标题
     */
    String getTitle();

    /**
     * @return 标题图标
     */
    String getIconUrl();

    /**
     * @return 标题描述
     */
    String getDesc();

    /**
     * @return 标题图片
     */
    String getImgUrl();

    /**
     * @return 标题图片
     */
    List<String> getImgList();

    /**
     * Holds images as bitmaps, alongside the URL list returned by getImgList.
     */
    List<Bitmap> getBitmapList();

    /**
     * @return 数量，以String格式返回
     */
    String getReadOfCounts();

    /**
     * @return 广告来源
     */
    String getFrom();

    /**
     * @return 对方广告对象（返回网盟实体）
     */
    Object getOtherAdObject();

    /**
     * @param clickView 曝光视图
     */
    void onExposured(View clickView);

    /**
     * @param clickView 注册视图
     *                  ps:为了统计准确性，请对Activity中的每个View都注册点击事件
     */
    void onClicked(View clickView);
}
