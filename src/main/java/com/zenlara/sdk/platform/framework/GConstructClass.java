/*
 * Holds one shared instance that builds GDT splash, banner and interstitial objects from fixed
 * class names. It keeps the latest banner and the latest interstitial so they can be closed. Each
 * getter closes the previous object of its type before building the next, so at most one banner
 * and one interstitial are held. The splash object is not kept. The initXxxRequestTimes methods
 * call EAdBase.initRequestTimes with a null target and the class name of their ad type.
 */
package com.zenlara.sdk.platform.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;

/**
 * Creates the GDT (广点通) ads through the com.extend.gad extension by reflection. Every method
 * throws when the extension is not in the app; the wrappers report that as AD_CONSTRUCT_ERROR.
 */
public class GConstructClass {
	public static final String GSplash_Class = "com.extend.gad.ui.GSplash";
	public static final String GBanner_Class = "com.extend.gad.ui.GBanner";
	public static final String GInterstitial_Class = "com.extend.gad.ui.GInterstitial";
	private static final String EAdBase_Class = "com.extend.EAdBase";
	private static GConstructClass instance = null;
	private Object gBanner = null;
	private Object gInterstitial = null;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static synchronized GConstructClass instance(Context context) {
		if (instance == null)
			instance = new GConstructClass();
		return instance;
	}

	/**
	 * The built splash object is discarded, so nothing here can close it later.
	 */
	public void getGSplashAd(Activity activity, ViewGroup adContainer, View skipView, SplashAdListener listener, SplashAdInterface splashAdInterface) throws Exception {
		BaseConstruct.newInstance(GSplash_Class,
				new Class<?>[]{Activity.class, ViewGroup.class, View.class, SplashAdListener.class, SplashAdInterface.class},
				new Object[]{activity, adContainer, skipView, listener, splashAdInterface});
	}

	/**
	 * The close-button choice is passed on only when the caller made one.
	 */
	public void getGBannerAd(Activity activity, ViewGroup viewGroup, boolean isSetShowCloseBtn, boolean isShowCloseBtn, AdListener listener, BannerAdInterface bannerAdInterface) throws Exception {
		// Closing first keeps one banner at a time; if close throws, gBanner is already null and
		// no new banner is built.
		closeGBannerAd();
		// The constructor is found by exact parameter types, so the extension must declare exactly
		// this signature.
		gBanner = BaseConstruct.newInstance(GBanner_Class,
				new Class<?>[]{Activity.class, ViewGroup.class, AdListener.class, BannerAdInterface.class},
				new Object[]{activity, viewGroup, listener, bannerAdInterface});
		// For example, isSetShowCloseBtn false leaves the banner's default whatever isShowCloseBtn
		// says, while true with false calls setShowCloseButton(false).
		if (isSetShowCloseBtn)
			BaseConstruct.call(GBanner_Class, "setShowCloseButton", gBanner, new Class<?>[]{boolean.class}, new Object[]{isShowCloseBtn});
	}

	public void closeGBannerAd() throws Exception {
		if (gBanner != null) {
			// The field is cleared before close runs, so a close that throws leaves no stale
			// reference and the next call does not repeat it.
			Object banner = gBanner;
			gBanner = null;
			BaseConstruct.call(GBanner_Class, "close", banner, null, null);
		}
	}

	public void getGInterstitialAd(Activity activity, AdListener listener, InterstitialAdInterface interstitialAdInterface) throws Exception {
		// Uses the same close-then-build order as the banner.
		closeGInterstitialAd();
		gInterstitial = BaseConstruct.newInstance(GInterstitial_Class,
				new Class<?>[]{Activity.class, AdListener.class, InterstitialAdInterface.class},
				new Object[]{activity, listener, interstitialAdInterface});
	}

	public void closeGInterstitialAd() throws Exception {
		if (gInterstitial != null) {
			Object interstitial = gInterstitial;
			gInterstitial = null;
			BaseConstruct.call(GInterstitial_Class, "close", interstitial, null, null);
		}
	}

	private void initRequestTimes(String className) throws Exception {
		// With a null target the method is invoked without an instance, keyed by the ad class
		// name.
		BaseConstruct.call(EAdBase_Class, "initRequestTimes", null, new Class<?>[]{String.class}, new Object[]{className});
	}

	public void initGSplashAdRequestTimes() throws Exception {
		initRequestTimes(GSplash_Class);
	}

	public void initGBannerAdRequestTimes() throws Exception {
		initRequestTimes(GBanner_Class);
	}

	public void initGInterstitialAdRequestTimes() throws Exception {
		initRequestTimes(GInterstitial_Class);
	}
}
