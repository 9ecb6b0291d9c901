package com.velsavio.nativeJNI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.platform.MCAssetManager;

/**
 * The activity the engine runs in. The game's activity extends it and sets the render flags
 * before calling onCreate.
 */
public class cocojava extends VelsavioAndroidActivity {

	private static final String TAG = "cocojava";

	// The engine's native library
	private static final String ENGINE_LIBRARY = "game";

	// The game's activity once it is created; the application before that (CocoApplication).
	public static Context mContext = null;

	public static boolean mHAS_RETINA = false;
	public static boolean mONLY_RETINA = false;
	public static boolean mSPINNING_ANIMATION = false;
	public static boolean mINGAME_LANDSCAPE = false;
	public static boolean mSERIOUS_ERROR_HAPPENED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called on the first window focus: loads the engine and hands it the asset paths. When the
	 * engine cannot start, mSERIOUS_ERROR_HAPPENED is set and no GL view is made.
	 */
	public void firstRun() {
		try {
			System.loadLibrary(ENGINE_LIBRARY);
			MCAssetManager.firstRun();
		} catch (Throwable e) {
			Log.e(TAG, "The engine could not start", e);
			mSERIOUS_ERROR_HAPPENED = true;
		}
	}

	protected String getFullAppURI() {
		return "";
	}

	protected String getFullVersionGameImageId() {
		return "";
	}

	/**
	 * The package's version name, or "" when it cannot be read.
	 */
	public String getAppVersionNumber() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Tells the player that the device storage might be full.
	 */
	public static void displayLowStorageMessage() {
		final Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("The game could not load its files. Your device storage might be full.")
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}

	/**
	 * Reads a string from the "GAME_INFO" preferences file; "" when it was never set.
	 */
	public static String SharedPreferences_getString(String pKey) {
		return mContext.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE).getString(pKey, "");
	}

	public static void SharedPreferences_setString(String pKey, String pValue) {
		mContext.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE).edit().putString(pKey, pValue).commit();
	}
}
