/*
 * Works out the app's file locations and hands them to native code. init must store the activity
 * before firstRun, which passes the APK path and then the internal files path along with an
 * external resources directory. That directory is created on demand.
 */
package com.velsavio.platform;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.velsavio.framework.VelsavioAndroidActivity;

import java.io.File;

public class MCAssetManager {
	private static VelsavioAndroidActivity MCActivity;

	private static final String TAG = "MCAssetManager";

	//Must be called before any other method
	public static void init(VelsavioAndroidActivity activity)
	{
		MCActivity = activity;
	}

	/**
	 * Builds <external storage root>/Android/data/<package>/Contents/Resources and creates any
	 * missing directories. The path is returned whether or not mkdirs succeeded.
	 */
	private static String getExternalStorageDirectory()
	{
		String buffer = null;

		String storage_path = "/Android/data/" + MCActivity.getPackageName();

		buffer = Environment.getExternalStorageDirectory().getAbsolutePath() + storage_path;

		String assetsDir = "/Contents/Resources";

		buffer += assetsDir;

		File buffFileObj = new File(buffer);
		boolean created = false;
		if (!buffFileObj.exists()) {
			created = buffFileObj.mkdirs();
		}

		return buffer;
	}

	public static void firstRun() {
		try
		{
			PackageManager pm = MCActivity.getPackageManager();

		    ApplicationInfo ai = pm.getApplicationInfo(MCActivity.getPackageName(), 0);
		    // A lookup failure is only printed, so the files paths below are still sent even when
		    // the APK path was not.
		    nativeSetAPKPath(ai.sourceDir);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Creates the conventional internal files directory when the activity reports none, then
		// queries getFilesDir again.
		if(MCActivity.getFilesDir()==null)
		{
			File file = new File("/data/data/" + MCActivity.getPackageName() + "/files/");
			file.mkdirs();
		}

		nativeSetFilesPath(MCActivity.getFilesDir().getAbsolutePath(), getExternalStorageDirectory());
		Log.i(TAG, "Files Path: " + MCActivity.getFilesDir().getAbsolutePath());
		} 

	//Native side receives the APK and file paths
	private static native void nativeSetAPKPath(String path);
	private static native void nativeSetFilesPath(String path, String obbPath);
}
