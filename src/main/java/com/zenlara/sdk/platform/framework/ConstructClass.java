package com.zenlara.sdk.platform.framework;

import android.app.Activity;
import android.content.Context;

import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.adInterface.NativeAdInterface;
import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.ViewBase;
import com.zenlara.sdk.platform.utils.PSharedPreferencesUtil;
import com.zenlara.sdk.platform.utils.PlatformConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the ad objects and views from the ad core: the class stored under
 * PlatformConfig.SP_PACKAGENAME_KEY, or PlatformConfig.DEFAULT_PACKAGENAME. The constructor throws
 * when the core cannot be created.
 */
public class ConstructClass extends BaseConstruct {
	public static final Map<String, Class<?>> CLASS_MAP = new HashMap<String, Class<?>>();
	private String coreClassName;
	private Object core;

	public ConstructClass(Context context) throws Exception {
		String name = PSharedPreferencesUtil.getStringValue(context, PlatformConfig.SP_PACKAGENAME_KEY);
		coreClassName = "".equals(name) ? PlatformConfig.DEFAULT_PACKAGENAME : name;
		core = newInstance(coreClassName, new Class<?>[]{Context.class}, new Object[]{context.getApplicationContext()});
	}

	private Object fromCore(String methodName) {
		return invokeMethod(coreClassName, methodName, core, null, null);
	}

	public SplashAdInterface getSplashAd() {
		return (SplashAdInterface) fromCore("getSplashAd");
	}

	public BannerAdInterface getBannerAd() {
		return (BannerAdInterface) fromCore("getBannerAd");
	}

	public InterstitialAdInterface getInterstitialAd() {
		return (InterstitialAdInterface) fromCore("getInterstitialAd");
	}

	public NativeAdInterface getNativeAd() {
		return (NativeAdInterface) fromCore("getNativeAd");
	}

	public RewardVideoInterface getRewardVideoAd() {
		return (RewardVideoInterface) fromCore("getRewardVideoAd");
	}

	/**
	 * @return the view class className built for the activity, or null when it is missing
	 */
	public ViewBase getView(Activity activity, String className) {
		Object view = getInstance(className, new Class<?>[]{Context.class}, new Object[]{activity});
		return view instanceof ViewBase ? (ViewBase) view : null;
	}

	/**
	 * @return the core's landing page view for the activity, or null
	 */
	public ViewBase getViewWeb(Activity activity) {
		Object view = invokeMethod(coreClassName, "getViewWeb", core, new Class<?>[]{Activity.class}, new Object[]{activity});
		return view instanceof ViewBase ? (ViewBase) view : null;
	}
}
