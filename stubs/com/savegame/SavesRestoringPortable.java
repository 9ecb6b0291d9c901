// Stand-in for the save-restoring helper (com.savegame.SavesRestoringPortable) the app calls first
// in onCreate: once per install it copies the save files the app bundles under assets/saves/ into
// the app's data folder, keeping their relative paths (e.g. saves/files/Contents/Resources/mc.dat).
package com.savegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoringPortable {

	private static final String TAG = "SavesRestoringPortable";
	private static final String ASSET_DIR = "saves";

	public static void DoSmth(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (prefs.getBoolean("restored", false)) {
			return;
		}
		try {
			copy(context.getAssets(), ASSET_DIR, context.getFilesDir().getParentFile());
		} catch (IOException e) {
			Log.e(TAG, "saves not restored", e);
		}
		prefs.edit().putBoolean("restored", true).commit();
	}

	private static void copy(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			// A leaf: a file when it opens, an empty or missing folder otherwise
			InputStream in;
			try {
				in = assets.open(path);
			} catch (IOException e) {
				return;
			}
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			Log.i(TAG, "restored " + target);
			return;
		}
		for (String name : names) {
			copy(assets, path + "/" + name, new File(target, name));
		}
	}
}
