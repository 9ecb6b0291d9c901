/*
 * Uses ConstructClass to build a ViewBase by the class name com.core.ui.video.ViewVideo, sets it
 * as the whole content view, and forwards start, pause, resume, destroy and key events to it. If
 * no view comes back the activity stays blank and every forwarding call is skipped by its null
 * check. Pause and start reach the view before super, resume after it.
 */
package com.zenlara.sdk.platform.aui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zenlara.sdk.adInterface.ViewBase;
import com.zenlara.sdk.platform.framework.ConstructClass;

public class ActivityVideo extends ActivityBase {
    private static final String TAG = "ActivityVideo";
    private ViewBase viewBase = null;

    @Override
    protected void onCreateFunc(Bundle savedInstanceState) {
        ConstructClass construct = null;
        try {
            construct = new ConstructClass(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewBase = construct.getView(this, "com.core.ui.video.ViewVideo");
        if (viewBase == null) return;
        setContentView(viewBase);
    }

    @Override
    protected void onDestroy() {
        if (viewBase != null)
            viewBase.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key is consumed only when the view returns true; otherwise the default Activity
        // handling runs.
        if (viewBase != null && viewBase.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (viewBase != null)
            viewBase.onActivityPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewBase != null)
            viewBase.onActivityResume();
    }

    @Override
    public void onStart() {
        if (viewBase != null)
            viewBase.onActivityStart();
        super.onStart();
    }
}
