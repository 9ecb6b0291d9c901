package com.zenlara.sdk.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	public static Drawable getDrawableFromAssets(Context context, String name) {
		InputStream ims = null;
		try {
			ims = context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
		if (ims == null)
			return null;
		Drawable d = BitmapDrawable.createFromStream(ims, name);
		try {
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static Bitmap getImageFromAssets(Context context, String name) {
		InputStream ims = null;
		try {
			ims = context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
		if (ims == null)
			return null;
		Bitmap img = BitmapFactory.decodeStream(ims);
		try {
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	public static DisplayMetrics windowDisplayMetrics(Context context) {
		if (!(context instanceof Activity))
			throw new IllegalArgumentException("参数context不是Activity类型");
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
