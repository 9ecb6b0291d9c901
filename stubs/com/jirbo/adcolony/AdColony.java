// Stand-in for the AdColony SDK (com.jirbo.adcolony.AdColony): each configured zone fills with one plain
// placeholder video shortly after configure and again after each play; availability and rewards go to the
// app's listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static Activity sActivity;
	private static String sCustomId;
	private static boolean sPaused;
	private static final Set<String> sZones = new HashSet<String>();
	private static final Set<String> sFilled = new HashSet<String>();
	private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final List<AdColonyV4VCListener> sRewardListeners = new ArrayList<AdColonyV4VCListener>();

	public static void setCustomID(String customId)
	{
		sCustomId = customId;
	}

	// Starts over with the given zones; an empty zone id names no zone
	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		sActivity = activity;
		sPaused = false;
		sZones.clear();
		sFilled.clear();
		sAvailabilityListeners.clear();
		sRewardListeners.clear();
		if (appId == null || appId.length() == 0)
			return;
		for (String zoneId : zoneIds)
		{
			if (zoneId != null && zoneId.length() > 0)
			{
				sZones.add(zoneId);
				fill(zoneId);
			}
		}
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		sAvailabilityListeners.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		sRewardListeners.add(listener);
	}

	public static void pause()
	{
		sPaused = true;
	}

	public static void resume(Activity activity)
	{
		sActivity = activity;
		sPaused = false;
	}

	// The fill arrives later on the main thread, as a download would
	private static void fill(final String zoneId)
	{
		sHandler.post(new Runnable() {
			public void run() {
				if (sZones.contains(zoneId) && sFilled.add(zoneId))
					reportAvailability(true, zoneId);
			}
		});
	}

	private static void reportAvailability(boolean available, String zoneId)
	{
		for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(sAvailabilityListeners))
			listener.onAdColonyAdAvailabilityChange(available, zoneId);
	}

	static void show(final AdColonyV4VCAd ad, final AdColonyAdListener listener)
	{
		if (sPaused || sActivity == null || !sFilled.remove(ad.zoneId))
		{
			if (listener != null)
				listener.onAdColonyAdAttemptFinished(ad);
			return;
		}
		reportAvailability(false, ad.zoneId);
		final TextView video = new TextView(sActivity);
		video.setText("AdColony video (" + ad.zoneId + (sCustomId == null ? "" : ", " + sCustomId) + ")");
		video.setBackgroundColor(Color.DKGRAY);
		video.setTextColor(Color.WHITE);
		video.setGravity(Gravity.CENTER);
		video.setTag("adcolony:" + ad.zoneId);
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) video.getParent()).removeView(video);
				// Every reward here is a success of amount 1, while the SDK gives the amount set
				// for the zone.
				AdColonyV4VCReward reward = new AdColonyV4VCReward(true, 1);
				for (AdColonyV4VCListener rewardListener : new ArrayList<AdColonyV4VCListener>(sRewardListeners))
					rewardListener.onAdColonyV4VCReward(reward);
				if (listener != null)
					listener.onAdColonyAdAttemptFinished(ad);
				fill(ad.zoneId);
			}
		});
		sActivity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (listener != null)
			listener.onAdColonyAdStarted(ad);
	}
}
