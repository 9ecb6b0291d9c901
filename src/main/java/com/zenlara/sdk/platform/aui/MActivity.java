/*
 * Shows the view that ConstructClass.getViewWeb builds as its content and forwards destroy, resume
 * and key events to it; each resume also shows a short loading toast.
 */
package com.zenlara.sdk.platform.aui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenlara.sdk.adInterface.ViewBase;
import com.zenlara.sdk.platform.framework.ConstructClass;

public class MActivity extends ActivityBase {
    private ViewBase viewBase = null;
    @Override
    protected void onCreateFunc(Bundle savedInstanceState) {
        ConstructClass construct = null;
        try {
            construct = new ConstructClass(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewBase = construct.getViewWeb(this);
        if (viewBase == null)
            return;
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
        // The view's key handler result is ignored, so the default Activity key handling always
        // runs after it.
        if (viewBase != null)
            viewBase.onActivityKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewBase != null)
            viewBase.onActivityResume();
        // Runs on every resume, including the first one after creation and each return from
        // another screen.
        Toast.makeText(this, "加载中，请稍后", Toast.LENGTH_SHORT).show();
    }
}
