package com.zenlara.sdk.platform.utils;

import android.content.Context;

public class PPermissionUtils {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}
}
