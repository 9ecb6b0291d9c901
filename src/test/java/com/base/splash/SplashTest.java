/*
 * Drives MainActivity's splash flow under Robolectric: the required-permission request, the ad
 * container with its five-second skip countdown, the consent dialog or ActivityRemind screen, and
 * the hand-off to the game. Each test starts from the statics set in reset(). It steers the flow
 * through MainActivity.remindMode, the ad ids and reflected fields before or after building the
 * activity. The helpers answer the pending permission request, advance the main looper's clock and
 * drain started intents, so each check sees exactly which activity was launched. Preferences in
 * the "c_u_c_d" file are read to see what consent and launch store.
 */
package com.base.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.sdk.platform.show.MActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(SplashTest.NoExitRunner.class)
public class SplashTest {
    /**
     * The consent dialog's 不同意 calls System.exit(0) outside mode "3". This runner instruments
     * com.base.splash with System.exit intercepted, which then returns without doing anything, so
     * the test JVM lives on.
     */
    public static class NoExitRunner extends RobolectricTestRunner {
        public NoExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Building on the default configuration keeps Robolectric's usual instrumentation.
            // Adding the package makes its classes rewritten, so their System.exit calls reach the
            // interception.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.base.splash")
                    .addInterceptedMethod(new MethodRef(System.class, "exit"))
                    .build();
        }
    }

    /**
     * Compared with component class names, because next() returns names rather than intents.
     */
    private static final String GAME = "com.velsavio.bikerivals.GameActivity";
    /**
     * Order matters: the first test compares the requested array with this list element by
     * element. The last test grants only entries 1 to 4 so that entry 0 is asked alone.
     */
    private static final String[] REQUIRED = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private Application app;

    /**
     * MainActivity's fields are static, so a value one test sets would carry into the next without
     * this reset. Mode "1" puts the permission request before any consent screen, and ids of this
     * length let the ad load; shortAdIdSkipsTheAd shows a short id skips it.
     */
    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.remindMode = "1";
        MainActivity.adId1 = "1542436843";
        MainActivity.adId2 = "1542436755";
        MainActivity.splashEnabled = true;
    }

    /**
     * The main looper is paused: only tasks due within the given span run. idle(0) runs just what
     * is already due, such as work posted by a permission answer.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Tests that answer "granted" call this first, so the shadow's permission state agrees with
     * the result they hand the activity.
     */
    private void grantRequired() {
        shadowOf(app).grantPermissions(REQUIRED);
    }

    private static void answer(MainActivity a, int granted) {
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // One result per requested permission, all equal: for the first launch, five copies of
        // PERMISSION_GRANTED.
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, granted);
        // As the system's dispatch of the answer does, the request is no longer pending.
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        // Delivered straight to the activity with the request's own code, so it sees, for example,
        // 100000 with the five required names.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /** The one activity started by class since the last look; drains the rest (such as permission requests). */
    private static String next(android.app.Activity a) {
        String name = null;
        // Each call pops one queued intent; looping until null empties the queue, so the next call
        // sees only newer starts. Intents without a component are skipped.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                // Fails the test if two explicit activities were started since the last call.
                assertNull("a second activity started: " + i.getComponent().getClassName(), name);
                name = i.getComponent().getClassName();
            }
        }
        // Null when no explicit activity was started.
        return name;
    }

    private static String countdown(MainActivity a) {
        // View id 3 is the skip label; its text ends in the seconds left, for example "点击跳过5" at
        // the start.
        return ((TextView) a.findViewById(3)).getText().toString();
    }

    private String firstDate() {
        // Null until a launch has written the "fsd" key.
        return app.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE).getString("fsd", null);
    }

    private boolean launchStamped() {
        // Checks only that "rvll" exists, whatever its value.
        return app.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE).contains("rvll");
    }

    @Test
    public void firstLaunchAsksPermissionsShowsAdThenConsentThenGame() {
        // setup() runs create, start and resume, so the permission request is already made here.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(((ImageView) a.findViewById(1)).getDrawable());
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(100000, req.requestCode);
        assertEquals(Arrays.asList(REQUIRED), Arrays.asList(req.requestedPermissions));
        ViewGroup container = a.findViewById(2);
        // The ad view is added only after the permission answer.
        assertEquals(0, container.getChildCount());

        grantRequired();
        answer(a, PackageManager.PERMISSION_GRANTED);
        // Runs the work the answer posted, which puts one ad view into the container.
        idle(0);
        assertEquals(1, container.getChildCount());
        assertEquals(android.view.View.GONE, a.findViewById(4).getVisibility());
        List<String> ticks = new ArrayList<String>();
        // Samples the label once a second and checks nothing starts early. After the fifth second
        // (5, 4, 3, 2, 1 shown), ActivityRemind starts and the splash finishes.
        for (int i = 0; i < 5; i++) {
            ticks.add(countdown(a));
            assertNull(next(a));
            idle(1);
        }
        assertEquals(Arrays.asList("点击跳过5", "点击跳过4", "点击跳过3", "点击跳过2", "点击跳过1"), ticks);
        // Read raw because the intent itself is needed to build ActivityRemind.
        Intent remind = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityRemind.class.getName(), remind.getComponent().getClassName());
        assertTrue(a.isFinishing());

        ActivityRemind r = Robolectric.buildActivity(ActivityRemind.class, remind).setup().get();
        assertEquals(ActivityRemind2.getAgreementText(), ((TextView) r.findViewById(1)).getText().toString());
        // The stamp is written only once the agree button (view 2) is clicked, which also stores
        // "1" under "remind".
        assertFalse(launchStamped());
        r.findViewById(2).performClick();
        assertEquals("1", ActivityRemind.getStoredValue(app, "remind"));
        assertTrue(launchStamped());
        assertEquals(GAME, next(r));
        assertTrue(r.isFinishing());

        // Second launch: nothing to ask, the ad leads straight into the game; fsd is kept.
        String first = firstDate();
        assertNotNull(first);
        // Overwritten with a fixed date so that the check after the second launch can show the
        // value is not rewritten.
        app.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE).edit().putString("fsd", "2000/01/01").commit();
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are granted and consent is stored, so nothing is asked.
        assertNull(shadowOf(b).getLastRequestedPermission());
        // Six seconds covers the five-second countdown; with consent stored, the game starts
        // directly, without ActivityRemind.
        idle(6);
        assertEquals(GAME, next(b));
        assertTrue(b.isFinishing());
        assertEquals("2000/01/01", firstDate());
    }

    @Test
    public void modeTwoDialogComesFirstStaysOnBackAndAgreeGoesOnToPermissionsAndAd() {
        // Mode "2" shows the consent dialog in MainActivity before any permission request.
        MainActivity.remindMode = "2";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getLastRequestedPermission());
        dialog.onBackPressed();
        // Back does not dismiss the dialog.
        assertTrue(dialog.isShowing());

        dialog.findViewById(2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", ActivityRemind.getStoredValue(app, "remind"));
        // Agreeing dismisses the dialog, stores consent and only then makes the 100000 request.
        assertEquals(100000, shadowOf(a).getLastRequestedPermission().requestCode);
        grantRequired();
        answer(a, PackageManager.PERMISSION_GRANTED);
        idle(0);
        // The countdown starts at 5 after the answer, and five more seconds reach the game because
        // consent is already stored.
        assertEquals("点击跳过5", countdown(a));
        idle(5);
        assertEquals(GAME, next(a));
    }

    @Test
    public void disagreeExitsInModeTwoAndGoesOnWithoutAdInModeThree() {
        MainActivity.remindMode = "2";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // View 3 is the disagree button.
        dialog.findViewById(3).performClick();
        // Mode "2" took the System.exit branch (a no-op under this runner): nothing went on.
        assertTrue(dialog.isShowing());
        assertTrue(MainActivity.splashEnabled);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(next(a));

        MainActivity.remindMode = "3";
        // Mode "3" lets a refusal go on: the dialog closes, splashEnabled turns false and "remind"
        // reads back empty.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(3).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(MainActivity.splashEnabled);
        assertEquals("", ActivityRemind.getStoredValue(app, "remind"));
        grantRequired();
        answer(b, PackageManager.PERMISSION_GRANTED);
        // With splashEnabled false no ad view is added, and the game starts synchronously from the
        // permission answer, with no looper idling.
        assertEquals(0, ((ViewGroup) b.findViewById(2)).getChildCount());
        assertEquals(GAME, next(b));

        // Nothing was stored, so the next launch asks again.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A new dialog object shows that the next launch built its own.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirDocuments() {
        MainActivity.remindMode = "2";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without an intent; its links are checked alongside the dialog's.
        ActivityRemind r = Robolectric.buildActivity(ActivityRemind.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] expected = {"《用户协议》", "《隐私政策》"};
        // Views 4 and 5 are the two links in both screens. Id 4 sends type "1" and title "《用户协议》";
        // id 5 sends type "2" and title "《隐私政策》".
        for (int id = 4; id <= 5; id++) {
            dialog.findViewById(id).performClick();
            r.findViewById(id).performClick();
            for (android.app.Activity from : new android.app.Activity[]{a, r}) {
                Intent doc = shadowOf(from).getNextStartedActivity();
                assertEquals(ActivityRemind2.class.getName(), doc.getComponent().getClassName());
                assertEquals(String.valueOf(id - 3), doc.getStringExtra("type"));
                ActivityRemind2 shown = Robolectric.buildActivity(ActivityRemind2.class, doc).setup().get();
                assertEquals(expected[id - 4], ((TextView) shown.findViewById(1)).getText().toString());
            }
        }
    }

    @Test
    public void shortAdIdSkipsTheAd() {
        MainActivity.adId1 = "123";
        // Granted beforehand so the flow does not stop at a permission request.
        grantRequired();
        // Finishing in onCreate, the activity goes on to no other lifecycle step.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(0, ((ViewGroup) a.findViewById(2)).getChildCount());
        // Consent is not stored in this test, so the next screen is ActivityRemind rather than the
        // game.
        assertEquals(ActivityRemind.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void extraPermissionsAskOnlyDeclaredOnesAndWriteSettingsGoesThroughTheSystemScreen() {
        // Stored consent lets the flow skip ActivityRemind and reach the extra-permission step.
        ActivityRemind.saveValue(app, "remind", "1");
        grantRequired();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // WRITE_SETTINGS is judged through this app op rather than a runtime grant, so it starts
        // errored.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // One pass where the system settings screen comes back refused, one where it comes back
        // allowed.
        for (boolean granted : new boolean[]{false, true}) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Set after setup but before the countdown ends; a semicolon-separated list, of which
            // only WRITE_SETTINGS ends up in the 200000 request and CAMERA is left out.
            ReflectionHelpers.setField(a, "extraPermissions", "android.permission.WRITE_SETTINGS; android.permission.CAMERA;");
            idle(6);
            PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            assertEquals(200000, req.requestCode);
            assertEquals(Arrays.asList("android.permission.WRITE_SETTINGS"), Arrays.asList(req.requestedPermissions));
            // A denial of WRITE_SETTINGS leads to the system's manage-write-settings screen for
            // this package, started for result with code 200001.
            answer(a, PackageManager.PERMISSION_DENIED);
            Intent settings = shadowOf(a).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            assertEquals(200001, shadowOf(a).getNextStartedActivityForResult().requestCode);
            // The op is set to match the outcome before the result arrives, so both agree.
            shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                    granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
            // -1 is RESULT_OK and 0 is RESULT_CANCELED; the game starts only in the allowed pass,
            // while the splash finishes either way.
            shadowOf(a).receiveResult(settings, granted ? -1 : 0, null);
            assertEquals(granted ? GAME : null, next(a));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void declaredExtraPermissionAnsweredLeadsIntoTheGame() {
        ActivityRemind.saveValue(app, "remind", "1");
        // All but READ_PHONE_STATE are granted, so the first request names that one alone.
        shadowOf(app).grantPermissions(Arrays.copyOfRange(REQUIRED, 1, REQUIRED.length));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(REQUIRED[0]), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // A denial still lets the flow go on to the ad countdown.
        answer(a, PackageManager.PERMISSION_DENIED);
        ReflectionHelpers.setField(a, "extraPermissions", REQUIRED[0] + ";");
        idle(6);
        assertEquals(200000, shadowOf(a).getLastRequestedPermission().requestCode);
        // The extra request, denied as well, still ends in the game.
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals(GAME, next(a));
    }

    @Test
    public void adClosingWhileLeftOnlyArmsAndReturningGoesOn() {
        grantRequired();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // One second lets the ad view appear before it is clicked.
        idle(1);
        ((ViewGroup) a.findViewById(2)).getChildAt(0).performClick();
        assertEquals(MActivity.class.getName(), next(a));
        // Pausing stands for the user being away on the ad's screen.
        c.pause();
        a.findViewById(3).performClick();
        // A skip click and six seconds while paused start nothing and do not finish the splash.
        idle(6);
        assertNull(next(a));
        assertFalse(a.isFinishing());
        // Resuming carries on to the next screen, ActivityRemind here because consent is not
        // stored.
        c.resume();
        assertEquals(ActivityRemind.class.getName(), next(a));
    }

    @Test
    public void backAndHomeDoNotLeaveTheSplash() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            // Both keys are consumed (true) and the splash stays open.
            assertTrue(a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertFalse(a.isFinishing());
    }
}
