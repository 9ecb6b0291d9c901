/*
 * Adds a load success that carries a list; NativeListenerClass forwards this one and ignores the
 * plain variant.
 */
package com.zenlara.sdk.adInterface;

import com.zenlara.sdk.platform.ai.INatiData;

import java.util.List;

public interface NativeAdListener extends AdListener {
    /**
     * @param list 加载到的原生广告数据
     */
    void onLoadSuccess(List<INatiData> list);
}
