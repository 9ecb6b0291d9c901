package com.velsavio.bikerivals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not part of the test suite): plays the host's part for the app under
 * Robolectric. It starts the launcher activity (or the one named by -Dstart.activity), grants the
 * permissions the manifest declares as the device's settings would, lets the app run its own flow
 * for a while, starts each activity the app asks for, prints its name and writes a PNG of each
 * screen to target/screens/. It clicks nothing.
 *
 *   mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] declared = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(declared);

		Intent intent;
		String name = System.getProperty("start.activity", "");
		if (name.isEmpty()) {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		} else {
			intent = new Intent().setClassName(app, name);
		}
		File dir = new File("target/screens");
		dir.mkdirs();

		int shown = 0;
		int seconds = Integer.getInteger("start.seconds", 12);
		while (intent != null) {
			// The device turns to landscape for an activity the manifest wants in landscape.
			int orientation = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
			RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "land" : "port");
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			System.out.println("Screen opened: " + activity.getClass().getName());
			save(activity, new File(dir, (++shown) + "-" + activity.getClass().getSimpleName() + ".png"));

			intent = null;
			for (int i = 0; i < seconds && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null && i == 1) {
					save(activity, new File(dir, shown + "-" + activity.getClass().getSimpleName() + "-later.png"));
				}
			}
		}
		System.out.println("Screens written to " + dir.getAbsolutePath());
	}

	private static void save(Activity activity, File file) throws Exception {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
