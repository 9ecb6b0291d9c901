/*
 * Base for the ad page views that ConstructClass builds. Each hook is empty, so a subclass
 * overrides only what it needs. The single Context constructor matches the reflective lookup in
 * getView.
 */
package com.zenlara.sdk.adInterface;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * 广告页面的根视图，由承载它的Activity转发生命周期和按键
 */
public abstract class ViewBase extends FrameLayout {
    public ViewBase(Context context) {
        super(context);
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityKeyDown(int keyCode, KeyEvent event) {
    }
}
