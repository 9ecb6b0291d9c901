/*
 * Holds one shared instance that builds TT splash, banner, interstitial and native objects by
 * reflection from fixed class names. Each constructor gets the activity, the listener and the ad's
 * own interface object. Unlike GConstructClass it keeps no reference to what it builds, so nothing
 * here closes or replaces an earlier ad. The initTXxxRequestTimes methods call
 * EAdBase.initRequestTimes with a null target and their class name. TSplash_Class also serves as
 * the presence check in SDK.hasTT.
 */
package com.zenlara.sdk.platform.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.adInterface.NativeAdInterface;
import com.zenlara.sdk.adInterface.NativeAdListener;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;

/**
 * Creates the TT (头条) ads through the com.extend.tt extension by reflection. Every method throws
 * when the extension is not in the app; the wrappers report that as AD_CONSTRUCT_ERROR.
 */
public class TConstructClass {
	public static final String TSplash_Class = "com.extend.tt.ui.TSplash";
	public static final String TBanner_Class = "com.extend.tt.ui.TBanner";
	public static final String TInterstitial_Class = "com.extend.tt.ui.TInterstitial";
	public static final String TNative_Class = "com.extend.tt.ui.TNative";
	private static final String EAdBase_Class = "com.extend.EAdBase";
	private static TConstructClass instance = null;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static synchronized TConstructClass instance(Context context) {
		if (instance == null)
			instance = new TConstructClass();
		return instance;
	}

	/**
	 * Only the splash constructor takes a container and a skip view; the built object is
	 * discarded.
	 */
	public void getTSplash(Activity activity, ViewGroup adContainer, View skipView, SplashAdListener listener, SplashAdInterface splashAdInterface) throws Exception {
		BaseConstruct.newInstance(TSplash_Class,
				new Class<?>[]{Activity.class, ViewGroup.class, View.class, SplashAdListener.class, SplashAdInterface.class},
				new Object[]{activity, adContainer, skipView, listener, splashAdInterface});
	}

	/**
	 * Each call builds a new banner and drops the reference; unlike getGBannerAd, no earlier
	 * banner is closed first.
	 */
	public void getTBanner(Activity activity, ViewGroup viewGroup, AdListener listener, BannerAdInterface bannerAdInterface) throws Exception {
		BaseConstruct.newInstance(TBanner_Class,
				new Class<?>[]{Activity.class, ViewGroup.class, AdListener.class, BannerAdInterface.class},
				new Object[]{activity, viewGroup, listener, bannerAdInterface});
	}

	public void getTInterstitial(Activity activity, AdListener listener, InterstitialAdInterface interstitialAdInterface) throws Exception {
		BaseConstruct.newInstance(TInterstitial_Class,
				new Class<?>[]{Activity.class, AdListener.class, InterstitialAdInterface.class},
				new Object[]{activity, listener, interstitialAdInterface});
	}

	/**
	 * Constructor lookup matches parameter types exactly, so the extension must declare
	 * NativeAdListener here, not AdListener.
	 */
	public void getTNative(Activity activity, NativeAdListener listener, NativeAdInterface nativeAdInterface) throws Exception {
		BaseConstruct.newInstance(TNative_Class,
				new Class<?>[]{Activity.class, NativeAdListener.class, NativeAdInterface.class},
				new Object[]{activity, listener, nativeAdInterface});
	}

	private void initRequestTimes(String className) throws Exception {
		// With a null target the method is invoked without an instance, keyed by the ad class
		// name.
		BaseConstruct.call(EAdBase_Class, "initRequestTimes", null, new Class<?>[]{String.class}, new Object[]{className});
	}

	public void initTSplashRequestTimes() throws Exception {
		initRequestTimes(TSplash_Class);
	}

	public void initTBannerRequestTimes() throws Exception {
		initRequestTimes(TBanner_Class);
	}

	public void initTInterstitialRequestTimes() throws Exception {
		initRequestTimes(TInterstitial_Class);
	}

	public void initTNativeRequestTimes() throws Exception {
		initRequestTimes(TNative_Class);
	}
}
