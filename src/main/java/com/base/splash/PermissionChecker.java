package com.base.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zenlara.sdk.platform.utils.PPermissionUtils;

import java.util.ArrayList;

public class PermissionChecker {
    private Activity mActivity;

    public PermissionChecker(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Asks the system for the permissions not yet granted; the answer comes back in the
     * activity's onRequestPermissionsResult under requestCode. Returns false when nothing had to
     * be asked, so the caller goes on at once. Before API 23 permissions are granted at install.
     */
    public boolean requestPermissions(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (PPermissionUtils.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.size() == 0) {
            return false;
        }
        Log.i("PERMISSION", "request " + missing);
        mActivity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        return true;
    }

    /**
     * Opens the system's write-settings screen for this package; the result returns through
     * onActivityResult under 200001.
     */
    public static void requestWriteSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 200001);
    }
}
