/*
 * Has a single callback; PBase's implementation stores the source and chooses which ad to create
 * from it.
 */
package com.zenlara.sdk.adInterface;

/**
 * SDK内部接口：广告对象告诉SDK它这次用的是哪个来源（PlatformConfig.AdSource）
 */
public interface AdInternalnterface {
    void descriptionContent(int source, String data);
}
