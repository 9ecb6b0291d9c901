// Stand-in for the Flurry SDK's FlurryAds: a fetch fills the ad space with one plain placeholder video a moment
// later (only within a session); displayAd lays it over the activity and a tap plays it to the end. Every
// event goes to the app's FlurryAdListener.
package com.flurry.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FlurryAds
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static FlurryAdListener sListener;
	private static boolean sTestAds;
	private static Map<String, String> sCookies = new HashMap<String, String>();
	private static final Set<String> sReady = new HashSet<String>();
	private static final Map<String, View> sShown = new HashMap<String, View>();

	public static void setAdListener(FlurryAdListener listener)
	{
		sListener = listener;
		sReady.clear();
	}

	public static void enableTestAds(boolean testAds)
	{
		sTestAds = testAds;
	}

	public static void setUserCookies(Map<String, String> cookies)
	{
		sCookies = new HashMap<String, String>(cookies);
	}

	/**
	 * Layout and size are ignored here: the placeholder is always a full-screen video that
	 * displayAd lays over the activity, while the SDK fetches an ad of the requested size for that
	 * layout.
	 */
	public static void fetchAd(Context context, final String adSpace, ViewGroup layout, FlurryAdSize size)
	{
		final boolean inSession = FlurryAgent.sSession != null && FlurryAgent.sApiKey != null && FlurryAgent.sApiKey.length() > 0;
		sHandler.post(new Runnable() {
			public void run() {
				if (inSession)
					sReady.add(adSpace);
				if (sListener == null)
					return;
				if (inSession)
					sListener.spaceDidReceiveAd(adSpace);
				else
					sListener.spaceDidFailToReceiveAd(adSpace);
			}
		});
	}

	public static boolean isAdReady(String adSpace)
	{
		return sReady.contains(adSpace);
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup layout)
	{
		if (!sReady.contains(adSpace) || sShown.containsKey(adSpace) || (sListener != null && !sListener.shouldDisplayAd(adSpace, FlurryAdType.VIDEO_TAKEOVER)))
			return;
		sReady.remove(adSpace);
		TextView video = new TextView(context);
		video.setText((sTestAds ? "Flurry test video (" : "Flurry video (") + adSpace + ", " + sCookies.get("udid") + ")");
		video.setBackgroundColor(Color.DKGRAY);
		video.setTextColor(Color.WHITE);
		video.setGravity(Gravity.CENTER);
		video.setTag("flurry:" + adSpace);
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remove(adSpace);
				if (sListener != null)
				{
					sListener.onVideoCompleted(adSpace);
					sListener.onAdClosed(adSpace);
				}
			}
		});
		((Activity) context).addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sShown.put(adSpace, video);
		if (sListener != null)
		{
			sListener.onAdOpened(adSpace);
			sListener.onRendered(adSpace);
		}
	}

	/**
	 * Context and layout are ignored here; the view is found by ad space alone, while the SDK
	 * removes the ad from the given layout.
	 */
	public static void removeAd(Context context, String adSpace, ViewGroup layout)
	{
		remove(adSpace);
	}

	private static void remove(String adSpace)
	{
		View video = sShown.remove(adSpace);
		if (video != null && video.getParent() != null)
			((ViewGroup) video.getParent()).removeView(video);
	}
}
