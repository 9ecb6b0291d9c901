package com.zenlara.sdk.platform.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import com.zenlara.sdk.platform.framework.Adsdk;
import com.zenlara.sdk.platform.receiver.AdAppSetupReceiver;
import com.zenlara.sdk.platform.receiver.AdScreenReceiver;
import com.zenlara.sdk.platform.utils.PAdLog;

import java.util.List;

public class MService extends Service {
	private static final String TAG = "MService";
	private static final String APPID_PARA = "appid";

	private AdAppSetupReceiver adAppSetupReceiver = null;
	private AdScreenReceiver adScreenReceiver = null;

	public MService() {
		super();
	}

	public static String getMetaDataFromService(Context context, Class<? extends Service> service, String meta) {
		ComponentName cn;
		Exception e = null;
		try {
			cn = new ComponentName(context, service);
			ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			return info.metaData.get(meta).toString();
		} catch (PackageManager.NameNotFoundException e1) {
			e = e1;
			e.printStackTrace();
		} catch (Exception e2) {
			e = e2;
			e.printStackTrace();
		}
		PAdLog.e(TAG, e);
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAppSetupReceiver();
		unregisterScreenReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY ：sevice被kill以后，会尝试重新创建，同时传递一个null的intent对象给service，这种方式用来启动一直运行的service，就像音乐播放器一样，需要随时待命用户点击。
		return START_STICKY;
	}

	private static boolean isServiceRunning(Context context) {
		String className = MService.class.getName();
		if ("".equals(className) || className == null)
			return false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(3000);
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString().equals(className)) {
				return true;
			}
		}
		return false;
	}

	private void registerReceiver() {
		PAdLog.v(TAG, "LockerService -- registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		adAppSetupReceiver = new AdAppSetupReceiver();
		this.registerReceiver(adAppSetupReceiver, filter);

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		adScreenReceiver = new AdScreenReceiver();
		this.registerReceiver(adScreenReceiver, screenFilter);

	}

	public static void startService(Context context, String appid) {
		try {
			if (!isServiceRunning(context)) {
				Log.v(TAG, "MService -- startService----appId=" + Adsdk.getAppId());
				Intent intent = new Intent(context, MService.class);
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PAdLog.e(TAG, e);
		}
	}

	private void unregisterAppSetupReceiver() {
		if (adAppSetupReceiver == null) {
			return;
		} else {
			unregisterReceiver(adAppSetupReceiver);
			adAppSetupReceiver = null;
		}
	}

	private void unregisterScreenReceiver() {
		if (adScreenReceiver == null) {
			return;
		} else {
			unregisterReceiver(adScreenReceiver);
			adScreenReceiver = null;
		}
	}
}
