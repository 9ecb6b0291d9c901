/*
 * Starts GameActivity under Robolectric, with the engine's natives replaced by the Engine shadows.
 * The tests check its window setup, that its OpenUDID is kept across launches, the clean-out of
 * the resources folder after a version change, and the certificate hash getAppInfoString reports.
 * launch() resets the Engine shadow state and OpenUDID_manager's cached id, so each call acts like
 * a new process while files and preferences stay.
 */
package com.velsavio.bikerivals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velsavio.nativeJNI.Engine;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.udid.OpenUDID;
import com.velsavio.udid.OpenUDID_manager;

import java.io.File;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The game's start, as the splash starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Coco.class, Engine.Assets.class, Engine.Keyboard.class })
public class GameActivityTest {

	// Files are created here before launch to see which ones survive the start.
	private final File resources = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Contents/Resources");

	/** A launch of the game as the program does it; the statics start over as in a new process. */
	private ActivityController<GameActivity> launch() {
		Engine.reset();
		// Cleared so that a second launch must get the id back from what the first one stored;
		// equal ids then show it persists.
		ReflectionHelpers.setStaticField(OpenUDID_manager.class, "mOpenUDID", null);
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	@Test
	public void startsLandscapeBlackAndKeepsItsOpenUDID() {
		ActivityController<GameActivity> controller = launch();
		GameActivity game = controller.get();
		// Tests the single bit in the window flags.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		RelativeLayout main = game.getMainLayout();
		// Opaque black: alpha 0xFF with zero colour channels.
		assertEquals(0xFF000000, ((ColorDrawable) main.getBackground()).getColor());
		assertEquals(470, main.getMinimumWidth());
		assertEquals(320, main.getMinimumHeight());
		String id = OpenUDID.getOpenUDID();
		assertNotNull(id);

		controller.pause().stop().destroy();
		launch();
		assertEquals(id, OpenUDID.getOpenUDID());
	}

	@Test
	public void versionChangeDeletesAllButTheSaveFilesOnce() throws Exception {
		// These six files and the levels directory survive a version change; any other file, such
		// as cache.png, is deleted.
		String[] kept = { "NSUserDefaults.plist", "data.dat", "ConditionState.dat", "mc.dat", "messages.dat", "mp.dat" };
		new File(resources, "levels").mkdirs();
		for (String name : kept) {
			new File(resources, name).createNewFile();
		}
		new File(resources, "cache.png").createNewFile();
		ActivityController<GameActivity> controller = launch();
		for (String name : kept) {
			assertTrue(name, new File(resources, name).exists());
		}
		assertTrue(new File(resources, "levels").isDirectory());
		assertFalse(new File(resources, "cache.png").exists());
		// The stored version now equals the app's, so the next launch sees no change.
		assertEquals(controller.get().getAppVersionNumber(), cocojava.SharedPreferences_getString("APP_VERSION_NUMBER"));

		controller.pause().stop().destroy();
		new File(resources, "cache.png").createNewFile();
		launch();
		// The second launch deletes nothing, because the version matches.
		assertTrue(new File(resources, "cache.png").exists());
	}

	@Test
	public void appInfoStringIsTheFirstCertificatesSha1() throws Exception {
		GameActivity game = launch().get();
		// Set after launch on the package manager's mutable info, which is read when the string is
		// asked for.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature("0102"), new Signature("0304") };
		// Signature("0102") holds the bytes {1, 2}; only the first certificate is hashed, and the
		// second is ignored.
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(new byte[] { 1, 2 });
		assertEquals(Base64.encodeToString(sha, Base64.DEFAULT), GameActivity.getAppInfoString());

		cocojava.mContext = null;
		// With no context the result is the empty string rather than an exception.
		assertEquals("", GameActivity.getAppInfoString());
	}
}
