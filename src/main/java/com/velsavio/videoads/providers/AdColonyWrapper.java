/*
 * Wraps the AdColony SDK as a video-ad provider for one app ID, user ID and zone. init configures
 * the SDK once on the UI thread and registers this object for availability and reward callbacks.
 * Availability is never polled: it is cached from the SDK's availability callback and forwarded to
 * MCVideoAds. displayAd shows a V4VC ad for the zone, and rewards are forwarded by provider name.
 * Pause and resume reach the SDK through the activity listener registered in the constructor.
 */
package com.velsavio.videoads.providers;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.videoads.MCVideoAds;
import com.velsavio.videoads.ProviderWrapper;

public class AdColonyWrapper extends AbstractActivityListener implements ProviderWrapper, AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener 
{	
	private boolean _initialized = false;
	/**
	 * Written only by the availability callback, so it stays false after init until the SDK first
	 * reports the zone.
	 */
	private boolean _adsAvailable = false;
	private VelsavioAndroidActivity _activity;
	private String _appId;
	private String _userId;
	private String _zoneId;
	private int _order;

	public AdColonyWrapper(VelsavioAndroidActivity activity, String appId, String userId, String zoneId, int order)
	{		
		_activity = activity;
		_appId = appId;
		_userId = userId;
		_zoneId = zoneId;
		// Registering here, not in init, means onPause/onResume reach the SDK even if init is
		// never called.
		_activity.addListener(this);
		_order = order;
	}
	
	public void init()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {	
			
				// The check and set both run on the UI thread, so several queued init calls still
				// configure the SDK only once.
				if (!_initialized)
				{
					_initialized = true;
					AdColony.setCustomID(_userId);
					AdColony.configure(_activity, "version:2.1.1,store:google", _appId, _zoneId);
					AdColony.addAdAvailabilityListener(AdColonyWrapper.this);
					AdColony.addV4VCListener(AdColonyWrapper.this);
					Log.i("MCVideoAd", String.format("AdColony configured - appId: %s uid: %s", _appId, _userId));
				}
			}
		});
	}
	
	public boolean isInitialized()
	{
		return _initialized;
	}
	
	public String getName()
	{
		return "AdColony";
	}
	
	public boolean isAdAvailable()
	{
		return _adsAvailable;
	}

	public void displayAd()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// A call made before init's runnable has run is dropped without any signal to the
				// caller.
				if (_initialized)
				{
					// A new ad object is built per call with this wrapper as listener, so the
					// reward for this viewing arrives in onAdColonyV4VCReward.
					new AdColonyV4VCAd(_zoneId).withListener(AdColonyWrapper.this).show();	
					Log.i("MCVideoAd", String.format("AdColony display Ad - appId: %s uid: %s", _appId, _userId));
				}
			}
		});
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
	{
		Log.i("MCVideoAd", String.format("AdColony ad availability changed to %b - appId: %s uid: %s", available, _appId, _userId));
		_adsAvailable = available;
		MCVideoAds.signalAdsAvailabilityChange(getName(), available);
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
	{
		Log.i("MCVideoAd", String.format("AdColony rewarded %d credits (success: %b) - appId: %s uid: %s", reward.amount(), reward.success(), _appId, _userId));
		// The reward is forwarded whether or not reward.success() is true; the amount is only
		// logged.
		MCVideoAds.signalHandleReward(getName());
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		Log.i("MCVideoAd", String.format("AdColony ad started - appId: %s uid: %s", _appId, _userId));
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		Log.i("MCVideoAd", String.format("AdColony ad finished - appId: %s uid: %s", _appId, _userId));		
	}
	
	public void onPause()
	{		
		AdColony.pause();		
	}
	
    public void onResume() 
    {
    	AdColony.resume(_activity);         
    }
	
	public int getOrder()
	{
		return _order;
	}
}
