/*
 * Wraps the Supersonic BrandConnect SDK as a video-ad provider. init obtains the publisher agent
 * on the UI thread and starts BrandConnect initialization, whose result comes back through
 * onInitSuccess or onInitFail. _initialized becomes true only in onInitSuccess, which also sets
 * availability from the count of available ads and signals MCVideoAds. A displayAd call before
 * that point records a pending request and calls init, and onInitSuccess replays it. Rewards and
 * the no-more-offers event are forwarded, and activity lifecycle events reach the agent once it
 * exists.
 */
package com.velsavio.videoads.providers;

import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.videoads.MCVideoAds;
import com.velsavio.videoads.ProviderWrapper;
import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.HashMap;

public class SupersonicWrapper extends AbstractActivityListener implements ProviderWrapper, OnBrandConnectStateChangedListener
{	
	private SupersonicAdsPublisherAgent _publisher;
	private boolean _initialized = false;
	private boolean _adsAvailable = false;
	/**
	 * Set by displayAd before initialization has succeeded; onInitSuccess consumes it once.
	 */
	private boolean _showAdAfterInitialization = false;
	private VelsavioAndroidActivity _activity;
	private String _appId;
	private String _userId;
	private int _order;

	public SupersonicWrapper(VelsavioAndroidActivity activity, String appId, String userId, int order)
	{				
		_activity = activity;
		_appId = appId;
		_userId = userId;	
		_activity.addListener(this);
		_order = order;
	}
	
	public void init ()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {
			
				// _initialized is set only in onInitSuccess, so each call made before that
				// callback repeats getInstance and initializeBrandConnect.
				if (!_initialized)
				{
					//Obtain the Supersonic ads publisher agent instance
					_publisher = SupersonicAdsPublisherAgent.getInstance(_activity);	
					
					//Requested campaigns map; not passed to the SDK
					HashMap<String, String> reqCampaigns = new HashMap<String, String>();
					reqCampaigns.put("demoCampaigns", "1");
									
					//Initialize BrandConnect
					_publisher.initializeBrandConnect(_activity, _appId,  _userId, SupersonicWrapper.this, null);
					
					Log.i("MCVideoAd", String.format("Supersonic configured - appId: %s uid: %s", _appId, _userId));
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
		return "Supersonic";
	}
	
	public boolean isAdAvailable()
	{		
		return _adsAvailable;
	}
	
	public void displayAd()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_initialized)
				{
					_publisher.showBrandConnect(_activity);
					Log.i("MCVideoAd", "Supersonic display Ad");
				}
				else
				{
					// For example, displayAd before init sets this flag and calls init.
					// onInitSuccess later sees it, clears it and calls displayAd again, which now
					// shows BrandConnect.
					_showAdAfterInitialization = true;
					// init posts its own runnable, so initialization starts only after this
					// runnable returns.
					init();
				}
			}
		});
	}

	@Override
	public void onInitSuccess(BrandConnectParameters campaigns)
	{
		_initialized = true;		
		
		int remainingAds = campaigns.getAvailableAds();
		// For example, 3 available ads gives true, while 0 or a negative count gives false.
		// MCVideoAds is signalled in both cases, even when the value is unchanged.
		if (remainingAds>0) 
		{	
			_adsAvailable = true;
			MCVideoAds.signalAdsAvailabilityChange(getName(), true);
		}
		else 
		{
			_adsAvailable = false;
			MCVideoAds.signalAdsAvailabilityChange(getName(), false);
		}
		
		if (_showAdAfterInitialization)
		{
			// Cleared before the replay so that a repeated success callback does not show a second
			// ad.
			_showAdAfterInitialization = false;
			displayAd();
		}
		
		Log.i("MCVideoAd", String.format("Supersonic initialized: %d adds available", remainingAds));
	}

	@Override
	public void onInitFail(String description)
	{
		Log.i("MCVideoAd", String.format("Supersonic ERROR INITIALIZING: %s", description));
		// The pending display flag is kept, so a later successful init still shows the requested
		// ad.
		_initialized = false;
		_adsAvailable = false;
	}

	@Override
	public void onAdFinished(String campaignName, int receivedCredits)
	{
		Log.i("MCVideoAd", String.format("Supersonic rewarded %d credits (campaign: %s)", receivedCredits, campaignName));
		// The credit amount is only logged; the signal carries just the provider name.
		MCVideoAds.signalHandleReward(getName());		
	}

	@Override
	public void noMoreOffers()
	{
		_adsAvailable = false;
		Log.i("MCVideoAd", String.format("Supersonic ad availability changed to %b", false));
		MCVideoAds.signalAdsAvailabilityChange(getName(), false);		
	}
	
	public void onDestroy()
	{
		// The listener is registered in the constructor, so lifecycle events can arrive before
		// init has set _publisher; each one is skipped until then.
		if (_publisher != null) 
		{
            _publisher.release();
        }
	}

	public void onPause()
	{
		if (_publisher != null) 
		{
	        _publisher.applictionPaused();
        }
	}

    public void onResume() 
    {
    	if (_publisher != null) 
		{
    		_publisher.applictionResumed();
        }
    }
    
    public void onStop() 
	{
		if (_publisher != null) 
		{
			_publisher.applictionStopped(_activity);
        }
	}
    
    public void onRestart() 
	{
		if (_publisher != null) 
		{
			_publisher.applicationRestarted(_activity);
        }
	}
	
	public int getOrder()
	{
		return _order;
	}
}
