/*
 * Wraps the Flurry ads SDK as a video-ad provider for one fullscreen ad space. init starts a
 * Flurry session on the UI thread, registers this object as ad listener, sets test mode and a user
 * cookie, and starts the first fetch. Availability is polled from FlurryAds.isAdReady by
 * checkAdAvailability, which isAdAvailable, displayAd and several ad callbacks call. It signals
 * MCVideoAds only when the result changes and starts a new fetch when no ad is ready and none is
 * pending. _fetching is set when a fetch starts and cleared by the receive or fail callback;
 * onStop removes the ad and ends the session.
 */
package com.velsavio.videoads.providers;

import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.videoads.MCVideoAds;
import com.velsavio.videoads.ProviderWrapper;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper extends AbstractActivityListener implements ProviderWrapper, FlurryAdListener 
{	
	private boolean _initialized = false;
	private boolean _adsAvailable = false;
	private boolean _testAds = false;
	/**
	 * True from a fetch request until spaceDidReceiveAd or spaceDidFailToReceiveAd, so repeated
	 * availability checks do not stack fetches.
	 */
	private boolean _fetching = false;
	private VelsavioAndroidActivity _activity;
	private String _appId;
	private String _userId;
	private String _adSpaceName;
	private int _order;
	/**
	 * One container is passed to every fetch, display and remove call for the ad space.
	 */
	private FrameLayout _layout;
	
	public FlurryWrapper(VelsavioAndroidActivity activity, String appId, String userId, String adSpaceName, boolean testAds, int order)
	{			
		_activity = activity;
		_appId = appId;
		_userId = userId;
		_adSpaceName = adSpaceName;
		_testAds = testAds;		
		_order = order;

		_layout = new FrameLayout(_activity);
		_activity.addListener(this);
		
		Log.i("MCVideoAd", String.format("Flurry init"));
	}
	
	public void init()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {	
			
				if (!_initialized)
				{					
					_initialized = true;
					FlurryAgent.onStartSession(_activity, _appId);
					
					FlurryAds.setAdListener(FlurryWrapper.this);
					FlurryAds.enableTestAds(_testAds);
					
					Map<String, String> userCookies = new HashMap<String, String>();
					// The user ID reaches Flurry only as this cookie under the key "udid".
					userCookies.put("udid", _userId);
					FlurryAds.setUserCookies(userCookies);
					
					Log.i("MCVideoAd", String.format("Flurry configured - appId: %s zone:%s uid: %s test %s", _appId, _adSpaceName, _userId, _testAds ? "YES" : "NO"));
					Log.i("MCVideoAd", "Flurry fetching Ads at initialization");
					FlurryAds.fetchAd(_activity, _adSpaceName, _layout, FlurryAdSize.FULLSCREEN);
					_fetching = true;									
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
		return "Flurry";
	}
	
	public boolean isAdAvailable()
	{
		// This is not a plain getter: it runs on the caller's thread and may signal MCVideoAds or
		// start a fetch.
		checkAdAvailability();
		return _adsAvailable;
	}

	public void displayAd()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_initialized)
				{
					Log.i("MCVideoAd", "Flurry display Ad");
					// The readiness check is repeated on the UI thread just before showing. If
					// isAdReady now returns false, nothing is shown and a fetch may start instead.
					checkAdAvailability();
					if (_adsAvailable)
					{
						FlurryAds.displayAd(_activity, _adSpaceName, _layout);
						Log.i("MCVideoAd", String.format("Flurry displaying Ad - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
					}
				}
			}
		});
	}
	
	private void checkAdAvailability()
	{
		if (_initialized)
		{
			boolean newAdAvailable = FlurryAds.isAdReady(_adSpaceName);
			// For example, with the cached value false and isAdReady true, the flag becomes true
			// and MCVideoAds is told once; later checks with the same result send nothing.
			if (_adsAvailable != newAdAvailable)
			{
				Log.i("MCVideoAd", "Flurry ad availability changed to " + newAdAvailable);						
				_adsAvailable = newAdAvailable;
				MCVideoAds.signalAdsAvailabilityChange(getName(), _adsAvailable);					
				Log.i("MCVideoAd", String.format("Flurry ad availability changed - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
			}
			// For example, after an ad is shown and isAdReady returns false, the first check
			// starts a fetch. A second check before the space callback sees _fetching true and
			// does nothing.
			if (!_adsAvailable && !_fetching)
			{
				Log.i("MCVideoAd", "Flurry fetching Ads");
				FlurryAds.fetchAd(_activity, _adSpaceName, _layout, FlurryAdSize.FULLSCREEN);
				_fetching = true;
				Log.i("MCVideoAd", String.format("Flurry fetching Ads - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
			}
		}
	}
	
	@Override
	public void onVideoCompleted(String adSpace)
	{
		Log.i("MCVideoAd", String.format("Flurry video completed - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
		// The reward is signalled before the re-check, which may start fetching the next ad.
		MCVideoAds.signalHandleReward(getName());
		checkAdAvailability();
	}	
	
	@Override
	public void spaceDidReceiveAd(String adSpace)
	{		
		// Clearing the flag before the check lets it start another fetch if isAdReady still
		// reports false.
		_fetching = false;
		Log.i("MCVideoAd", String.format("Flurry received Ad :" + adSpace));
		Log.i("MCVideoAd", String.format("Flurry received Ad - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
		checkAdAvailability();
	}
	
	@Override
	public void spaceDidFailToReceiveAd(String adSpace)
	{		
		// No re-check follows, so the next fetch waits for a later call to checkAdAvailability.
		_fetching = false;
		Log.i("MCVideoAd", String.format("Flurry failed to receive Ad :" + adSpace));
		Log.i("MCVideoAd", String.format("Flurry failed to receive Ad - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
	}
	
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type)
	{
		// Every ad the SDK offers for any space is allowed.
		return true;
	}	
	
	@Override
	public void onAdOpened(String adSpace)
	{		
		Log.i("MCVideoAd", String.format("Flurry Ad opened - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));		
	}

	@Override
	public void onAdClosed(String adSpace)
	{		
		Log.i("MCVideoAd", String.format("Flurry Ad closed - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));		
		checkAdAvailability();		
	}

	@Override
	public void onAdClicked(String adSpace)
	{		
		//NOP		
	}

	@Override
	public void onApplicationExit(String adSpace)
	{
		//NOP
	}

	@Override
	public void onRendered(String adSpace)
	{		
		Log.i("MCVideoAd", String.format("Flurry rendered Ad - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
	}

	@Override
	public void onRenderFailed(String adSpace)
	{
		Log.i("MCVideoAd", String.format("Flurry failed to render Ad - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));
		checkAdAvailability();
	}
	
	public void onStop()
	{
		Log.i("MCVideoAd", String.format("Flurry onStop() - appId: %s adSpace: %s uid: %s", _appId, _adSpaceName, _userId));	
		// Removes the ad from the shared container, then ends the session that init started.
		FlurryAds.removeAd(_activity, _adSpaceName, _layout);
		FlurryAgent.onEndSession(_activity);		
	}
	
	public int getOrder()
	{
		return _order;
	}
}
