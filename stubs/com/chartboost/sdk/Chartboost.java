// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): interstitials are plain placeholder
// views laid over the activity, reported through the ChartboostDelegate.
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Ads here are placeholder views added over the current activity, unlike Chartboost, which fetches
 * ads from its servers. Caching succeeds at once, once started with a non-empty id and signature
 * and with the delegate's consent, and each cached location is shown once. Shows are posted to the
 * main thread and skipped while one is on screen. Back, the close button or a click on the view
 * removes it and reports to the delegate.
 */
public class Chartboost
{
	private static Activity sActivity;
	private static boolean sStarted;
	private static ChartboostDelegate sDelegate = new ChartboostDelegate() {};
	private static final Set<String> sCached = new HashSet<String>();
	private static View sShown;
	private static String sShownLocation;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		close();
		sCached.clear();
		sActivity = activity;
		sStarted = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
	}

	public static void setDelegate(ChartboostDelegate delegate)
	{
		sDelegate = delegate;
	}

	public static void onCreate(Activity activity) { sActivity = activity; }
	public static void onStart(Activity activity) { sActivity = activity; }
	public static void onResume(Activity activity) { sActivity = activity; }
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}

	// The session ends with its activity: a showing interstitial goes away unreported
	public static void onDestroy(Activity activity)
	{
		if (activity == sActivity)
		{
			close();
			sActivity = null;
		}
	}

	// Back closes a showing interstitial and is consumed; otherwise it is not ours
	public static boolean onBackPressed()
	{
		if (sShown == null)
			return false;
		String location = sShownLocation;
		close();
		sDelegate.didCloseInterstitial(location);
		sDelegate.didDismissInterstitial(location);
		return true;
	}

	public static void cacheInterstitial(String location)
	{
		if (sActivity == null || !sStarted)
			sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
		else if (!sDelegate.shouldRequestInterstitial(location))
			sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		else if (sCached.add(location))
			sDelegate.didCacheInterstitial(location);
	}

	// May be called from any thread; the interstitial is shown on the main thread, loading it first when needed
	public static void showInterstitial(final String location)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (sShown != null)
					return;
				if (!sCached.contains(location))
					cacheInterstitial(location);
				if (sCached.contains(location) && sDelegate.shouldDisplayInterstitial(location))
				{
					sCached.remove(location);
					show(location);
					sDelegate.didShowInterstitial(location);
				}
			}
		});
	}

	private static void show(final String location)
	{
		FrameLayout ad = new FrameLayout(sActivity);
		ad.setBackgroundColor(Color.DKGRAY);
		ad.setTag("chartboost:" + location);
		TextView body = new TextView(sActivity);
		body.setText("Chartboost interstitial (" + location + ")");
		body.setTextColor(Color.WHITE);
		body.setGravity(Gravity.CENTER);
		body.setTag("chartboost:click");
		body.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
				sDelegate.didClickInterstitial(location);
				sDelegate.didDismissInterstitial(location);
			}
		});
		ad.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView closeButton = new TextView(sActivity);
		closeButton.setText("X");
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTag("chartboost:close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ad.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		sActivity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sShown = ad;
		sShownLocation = location;
	}

	private static void close()
	{
		if (sShown != null && sShown.getParent() != null)
			((ViewGroup) sShown.getParent()).removeView(sShown);
		sShown = null;
		sShownLocation = null;
	}
}
