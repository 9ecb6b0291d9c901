/*
 * Splash screen that registers the ad platforms, gets consent and runtime permissions, shows a
 * splash ad, and then hands off to the consent activity or the game activity. The sequence is:
 * onCreate, then the optional consent dialog, then checkPermissions (request 100000), then
 * initSplashAd. After that, an ad callback calls proceedToNext, which calls
 * requestDeclaredPermissions (request 200000, plus a write-settings screen answered with 200001),
 * which ends in launchTarget. The static fields remindMode and splashEnabled are shared with
 * ActivityRemind. mActive links the ad callbacks to the activity lifecycle, so the flow only moves
 * on while the screen is in the foreground.
 */
package com.base.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenlara.sdk.platform.ai.ISplaListener;
import com.zenlara.sdk.platform.aui.PSplash;
import com.zenlara.sdk.platform.framework.SDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity implements ISplaListener
{
    private TextView mTvTime;
    private ImageView img_ad;
    private FrameLayout mAdviewGroup;
    private boolean mActive = false;
    /**
     * "1" shows the consent activity after the splash; "2" shows the consent dialog first, and
     * refusing exits; "3" shows the dialog, and refusing continues without the ad. Any other value
     * skips consent entirely.
     */
    public static String remindMode = "1";
    /**
     * initSplashAd passes these two ids to PSplash only when each is at least 10 characters long;
     * otherwise the ad is skipped.
     */
    public static String adId1 = "1542436843";
    public static String adId2 = "1542436755";
    public static String adId3 = "1542436913";
    public static String adId4 = "1574318296";
    /**
     * launchTarget starts this class by name inside this app's own package.
     */
    public static String gameActivityClass = "com.velsavio.bikerivals.GameActivity";
    /**
     * onCreate sets this back to true; the consent dialog clears it when the user refuses in mode
     * "3".
     */
    public static boolean splashEnabled = true;
    /**
     * The platform flags and locationEnabled count as on only when they equal "1".
     */
    private String platformOneEnabled = "1";
    private String platformTwoEnabled = "1";
    private String locationEnabled = "1";
    // Semicolon-separated extra permissions to request
    private String extraPermissions = "";
    /**
     * Created in checkPermissions; requestDeclaredPermissions uses it, so checkPermissions must
     * have run before it.
     */
    private PermissionChecker mChecker = null;

    /**
     * Returns "APP" when the package name is null or the lookup throws, for example when the
     * package is not installed.
     */
    public static String getAppLabel(Context context, String pname) {
        String result;
        result = "APP";
        PackageManager packageManager = context.getPackageManager();
        if (pname == null) {
            return result;
        }
        try {
            result = ((String)packageManager.getApplicationInfo(pname, 0).loadLabel(packageManager));
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return result;

    }

    /**
     * Chooses the next screen. The consent activity is used only when the caller is a
     * MainActivity, remindMode is "1" and no "1" is stored under "remind"; in every other case the
     * game activity starts. Either way the caller finishes, so the splash never stays on the back
     * stack.
     */
    public static void launchTarget(Activity activity) {
        Intent intent = new Intent();
        if (activity instanceof MainActivity && MainActivity.remindMode.equals("1")
                && !ActivityRemind.getStoredValue(activity, "remind").equals("1")) {
            intent.setClass(activity, ActivityRemind.class);
        } else {
            intent.setClassName(activity.getPackageName(), MainActivity.gameActivityClass);
            MS.onGameLaunch(activity);
        }
        // setFlags replaces any flags on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Falls back to the platform's default activity icon when the package name is null or the
     * lookup throws.
     */
    private Drawable getAppIcon(Context context, String pname) {
        Drawable drawable = null;
        PackageManager packageManager = context.getPackageManager();

        if (pname != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pname, 0);
                drawable = applicationInfo.loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
                drawable = packageManager.getDefaultActivityIcon();
            }
        } else {
            drawable = packageManager.getDefaultActivityIcon();
        }
        return drawable;
    }

    /**
     * Keeps only those extra permissions that the manifest declares. If reading the manifest
     * fails, declared stays null and every non-empty entry is kept. With nothing to ask for, the
     * target launches at once.
     */
    private void requestDeclaredPermissions() {
        ArrayList toRequest = new ArrayList();
        if (this.extraPermissions.contains(";")) {
            List declared = null;
            try {
                PackageManager packageManager = this.getPackageManager();
                String packageName = this.getPackageName();

                // GET_PERMISSIONS fills requestedPermissions.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo.requestedPermissions != null) {
                    declared = Arrays.asList(packageInfo.requestedPermissions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] parts = this.extraPermissions.split(";");
            for (String part : parts) {
                String trimStr = part.trim();
                // For " a ; ;b" with only a declared, the parts trim to "a", "" and "b"; the empty
                // one and the undeclared b are dropped.
                if (trimStr.length() > 0 && (declared == null || declared.contains(trimStr))) {
                    toRequest.add(trimStr);
                }
            }
        }
        if (toRequest.size() == 0) {
            launchTarget(this);
        } else {
            String[] permissions = new String[toRequest.size()];
            for (int index = 0; index < permissions.length; index++) {
                permissions[index] = (String) toRequest.get(index);
            }
            // A false return counts as no request pending, so the target launches now; otherwise
            // onRequestPermissionsResult with 200000 continues the flow.
            if (!this.mChecker.requestPermissions(permissions, 200000)) {
                launchTarget(this);
                return;
            }

        }
    }

    /**
     * Finds the countdown label and the ad container by the ids 3 and 2 set in onCreate. When the
     * ad is skipped, mActive is set to true first, so the call to proceedToNext goes straight on
     * instead of only arming.
     */
    private PSplash initSplashAd() {
        Log.v("ActivitySplash", "initSplashAd");
        mTvTime = (TextView) findViewById(3);
        mAdviewGroup = (FrameLayout) findViewById(2);
        String adId1 = MainActivity.adId1;
        String adId2 = MainActivity.adId2;
        if (MainActivity.splashEnabled && adId1.length() >= 10 && adId2.length() >= 10) {
            return new PSplash(this, mAdviewGroup, adId1, adId2, mTvTime, this);
        } else {
            Log.v("ActivitySplash", "initSplashAd id error");
            this.mActive = true;
            this.proceedToNext();
            return null;
        }
    }

    /**
     * Moves on only when mActive is already true; otherwise it just sets the flag. If the ad
     * closes while the activity is paused, onPause has cleared the flag, so this call arms it. The
     * next onResume then sees true and calls this again, which continues.
     */
    private void proceedToNext() {
        Log.v("ActivitySplash", "next " + this.mActive);
        if (this.mActive) {
            requestDeclaredPermissions();
        } else {
            this.mActive = true;
        }
    }

    /**
     * A half-transparent black rounded background for the countdown label; the 45 radius is in
     * pixels, not dp.
     */
    private GradientDrawable createCountdownBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#80000000"));
        bg.setCornerRadius(45.0f);
        return bg;
    }

    /**
     * Builds the runtime permission list, adding both location permissions only when
     * locationEnabled is "1". A false return from the request starts the ad now; otherwise the
     * result for 100000 starts it, whatever was granted.
     */
    public void checkPermissions() {
        this.mChecker = new PermissionChecker(this);
        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        if ("1".equals(this.locationEnabled)) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        String[] permArr = new String[permissions.size()];
        for (int i = 0; i < permArr.length; i++) {
            permArr[i] = (String) permissions.get(i);
        }
        if (!this.mChecker.requestPermissions(permArr, 100000)) {
            initSplashAd();
        }
    }

    /**
     * Only request 200001 on API 23 and above can launch the target, and only when write-settings
     * access is now granted. finish() runs for every result, whether or not anything was launched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 200001) {
                if (Settings.System.canWrite(this)) {
                    launchTarget(this);
                    Log.i("PERMISSION", "onActivityResult write settings granted");
                }
            }
        }
        finish();
    }

    @Override
    public void onAdClick() {
        Log.v("ActivitySplash", "onAdClick");
    }

    @Override
    public void onAdClose() {
        // A closed ad continues the flow through the same mActive gate as a failed load.
        Log.v("ActivitySplash", "onAdClose");
        proceedToNext();
    }

    @Override
    public void onAdCountdown(int seconds) {
        // The countdown stays hidden until the first tick; for 5 the text reads "点击跳过5".
        mTvTime.setVisibility(View.VISIBLE);
        mTvTime.setText(String.format("点击跳过%s", String.valueOf(seconds)));
    }

    @Override
    public void onAdOpen() {
        Log.v("ActivitySplash", "onAdOpen");
    }

    /**
     * The logo (id 1) sits at the bottom centre. The ad container (2) and a placeholder image (4)
     * fill the space above it, and the countdown label (3) sits at the top right. The placeholder
     * is added last, so it covers the container until onLoadSuccess hides it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Log.v("ActivitySplash", "onCreate");
        super.onCreate(bundle);
        RelativeLayout rl_main = new RelativeLayout(this);
        rl_main.setId(0);
        rl_main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rl_main.setBackgroundColor(Color.parseColor("#ffffffff"));

        ImageView img_logo = new ImageView(this);
        img_logo.setId(1);
        LayoutParams img_logo_LayoutParam = new LayoutParams(Utils.dpToPx(this, 70), Utils.dpToPx(this, 70));
        img_logo_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img_logo_LayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        img_logo_LayoutParam.setMargins(0, Utils.dpToPx(this, 15), 0, Utils.dpToPx(this, 15));
        img_logo.setLayoutParams(img_logo_LayoutParam);

        img_logo.setImageDrawable(getAppIcon(this, getPackageName()));
        mAdviewGroup = new FrameLayout(this);
        mAdviewGroup.setId(2);
        LayoutParams frameLayout_LayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayout_LayoutParam.addRule(RelativeLayout.ABOVE, 1);
        mAdviewGroup.setLayoutParams(frameLayout_LayoutParam);

        mTvTime = new TextView(this);
        mTvTime.setId(3);
        LayoutParams tv_time_LayoutParam = new LayoutParams(Utils.dpToPx(this, 96), LayoutParams.WRAP_CONTENT);
        tv_time_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_time_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tv_time_LayoutParam.setMargins(Utils.dpToPx(this, 16), Utils.dpToPx(this, 16), Utils.dpToPx(this, 16), Utils.dpToPx(this, 16));
        mTvTime.setLayoutParams(tv_time_LayoutParam);
        mTvTime.setBackgroundDrawable(createCountdownBackground());
        mTvTime.setGravity(Gravity.CENTER);
        mTvTime.setTextColor(Color.parseColor("#ffffffff"));
        mTvTime.setTextSize(14f);
        mTvTime.setVisibility(View.INVISIBLE);

        img_ad = new ImageView(this);
        img_ad.setId(4);
        LayoutParams img_ad_LayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        img_ad_LayoutParam.addRule(RelativeLayout.ABOVE, 1);
        img_ad.setLayoutParams(img_ad_LayoutParam);
        img_ad.setScaleType(ImageView.ScaleType.FIT_XY);

        rl_main.addView(img_logo);
        rl_main.addView(mAdviewGroup);
        rl_main.addView(mTvTime);
        rl_main.addView(img_ad);
        setContentView(rl_main);

        // Stores the first-run date only once; later launches leave it unchanged.
        Utils.recordFirstDate(this);
        if ("1".equals(this.platformOneEnabled)) {
            SDK.registerPlatform(getApplication(), "1");
        }
        if ("1".equals(this.platformTwoEnabled)) {
            SDK.registerPlatform(getApplication(), "2");
        }
        // When neither platform flag is "1", the SDK is registered once without a platform
        // argument.
        if (!"1".equals(this.platformOneEnabled)) {
            if (!"1".equals(this.platformTwoEnabled)) {
                SDK.registerPlatform(getApplication());
            }
        }
        // Reset on every creation because the static value can keep a false from a refusal in mode
        // "3" earlier in the same process.
        MainActivity.splashEnabled = true;
        // Modes "2" and "3" put the consent dialog in front of checkPermissions until consent is
        // stored; mode "1" asks for consent later, in launchTarget.
        if (MainActivity.remindMode.equals("2") || MainActivity.remindMode.equals("3")) {
            if (!ActivityRemind.getStoredValue(this, "remind").equals("1")) {
                ActivityRemind.showRemindDialog(this);
            } else {
                this.checkPermissions();
            }
        } else {
            this.checkPermissions();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back and Home are both consumed so the splash cannot be left by key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onLoadFail(int code, String message) {
        // A failed load is treated like a closed ad, so the splash does not wait for a countdown
        // that never comes.
        Log.v("ActivitySplash", "onLoadFail");
        proceedToNext();
    }

    @Override
    public void onLoadSuccess() {
        Log.v("ActivitySplash", "onLoadSuccess");
        // Hiding the placeholder shows the loaded ad in the container underneath it.
        img_ad.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        Log.v("ActivitySplash", "onPause " + this.mActive);
        super.onPause();
        // Clearing the flag makes an ad callback that arrives while the screen is hidden only arm
        // proceedToNext.
        this.mActive = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The splash ad starts after the first permission request whatever the user granted.
        if (requestCode == 100000) {
            initSplashAd();
        }
        // On API 23 and above, if WRITE_SETTINGS was among the permissions asked for and is still
        // not allowed, PermissionChecker.requestWriteSettings is called and the method returns
        // without launching. onActivityResult handles request code 200001 by checking canWrite
        // again.
        if (requestCode == 200000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int i = 0;
                while (i < permissions.length) {
                    String permission = permissions[i];
                    if (permission != null && permission.equals("android.permission.WRITE_SETTINGS")) {
                        if (!Settings.System.canWrite(this)) {
                            PermissionChecker.requestWriteSettings(this);
                            return;
                        }
                    }
                    i++;

                }
            }
            // Nothing left to ask: consent or the game.
            launchTarget(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The first resume only sets mActive. A later resume continues the flow only if
        // proceedToNext was armed while the screen was paused.
        Log.v("ActivitySplash", "onResume " + this.mActive);
        super.onResume();
        if (this.mActive) {
            proceedToNext();
        }
        this.mActive = true;
    }


}
