/*
 * Base Activity whose onCreate runs super.onCreate, then the setTAG hook, then the subclass's
 * onCreateFunc, printing any exception instead of letting it leave onCreate; setTAG does nothing
 * unless overridden.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityBase extends Activity {
    protected String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setTAG();
            onCreateFunc(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract protected void onCreateFunc(Bundle savedInstanceState);

    protected void setTAG() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
