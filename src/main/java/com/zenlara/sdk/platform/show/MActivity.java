/*
 * Hosts a view supplied by ConstructClass as the whole screen and forwards destroy, key and resume
 * events to it. If building ConstructClass throws or it returns no view, the activity stays blank
 * and each forward is skipped.
 */
package com.zenlara.sdk.platform.show;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenlara.sdk.adInterface.ViewBase;
import com.zenlara.sdk.platform.aui.ActivityBase;
import com.zenlara.sdk.platform.framework.ConstructClass;

public class MActivity extends ActivityBase {

    private ViewBase view;

    @Override
    protected void onCreateFunc(Bundle savedInstanceState) {
        ConstructClass constructClass;
        try {
            constructClass = new ConstructClass(this);
        } catch (Exception e) {
            e.printStackTrace();
            constructClass = null;
        }
        // Any exception from ConstructClass has already been swallowed above, so a null here just
        // means no content is set.
        view = constructClass != null ? constructClass.getViewWeb(this) : null;
        if (view == null) {
            return;
        }

        setContentView(view);

    }


    @Override
    protected void onDestroy() {
        if (view != null) {
            view.onActivityDestroy();
        }

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (view != null) {
            view.onKeyDown(keyCode, event);
        }
        // The view's own key handling never changes the result; the default activity handling
        // always decides.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (view != null) {
            view.onActivityResume();
        }
        // Shown on every resume, including the first, whether or not a view exists.
        Toast.makeText(this, "加载中，请稍后", Toast.LENGTH_SHORT).show();
    }


}
