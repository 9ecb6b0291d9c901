/*
 * Wraps the Ultra CPV SDK for MCVideoAds. initUltra posts SDK setup and a first order load to the
 * UI thread once; displayAd reloads the order and starts CPV with a fresh listener. The SDK then
 * calls that listener to ask one provider to play. For AdColony, Flurry and Supersonic, the
 * listener fetches the wrapper registered in MCVideoAds, initializes it if needed, plays an ad
 * when one is ready and reports true or false back to UltraManager. When offers run out, it tells
 * MCVideoAds that "Ultra" is unavailable.
 */
package com.velsavio.videoads;

import android.util.Log;

import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.videoads.providers.AdColonyWrapper;
import com.velsavio.videoads.providers.FlurryWrapper;
import com.velsavio.videoads.providers.SupersonicWrapper;
import com.ultra.sdk.UltraManager;

/** Wrapper for Ultra CPV
 * 
 */
public class UltraWrapper {

	// Activity used
	private VelsavioAndroidActivity _activity;

	private String _appId;
	private String _userId;	
	/**
	 * Stays -1 until the constructor sets it; getOrder returns it, though MCVideoAds never sorts
	 * Ultra with the other providers.
	 */
	private int _order = -1;
	private boolean _initialized = false;

	/** Constructor
	 */
	public UltraWrapper( VelsavioAndroidActivity activity, String appId, String userId, int order )
	{
		_activity = activity;
		_appId = appId;
		_userId = userId;
		_order = order;
	}

	public void initUltra() {
		if( !_initialized ) {
			// Set before the posted work runs, so a second call posts nothing even while the first
			// setup is still pending.
			_initialized = true;

			_activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					UltraManager.initUltra( _activity, _appId, _userId );
					UltraManager.loadUltraCPVOrder( _activity, _appId, _userId );
					Log.i( "MCVideoAd", String.format( "Ultra configured - appId: %s uid: %s", _appId, _userId ) );
				}
			});
		}
	}

	public void displayAd() {
		// Does nothing before initUltra; after that it reloads the order on every display and runs
		// on the calling thread rather than through runOnUiThread.
		if( _initialized ) {
			UltraManager.loadUltraCPVOrder( _activity, _appId, _userId );
			UltraManager.startUltraCPV( _activity, new MCVideoAdsUltraListener() );
		}
	}

	public int getOrder()
	{
		return _order;
	}

	// MCVideoAdsUltraListener
	private class MCVideoAdsUltraListener implements UltraManager.UltraCPVListener {

		public void startUltraCPVTrialPay() {
			// We do not support this provider.
		}

		public void startUltraCPVAdColony() {
			Log.i( "MCVideoAd", String.format( "UltraWrapper.startUltraCPVAdColony" ) );

			// Uses the wrapper registered with MCVideoAds; if AdColony was never registered, Ultra
			// is told this provider did not start.
			AdColonyWrapper wrapper = MCVideoAds.getAdColony();

			if( wrapper != null ) {
				if( !wrapper.isInitialized() ) {
					wrapper.init();
				}

				// Readiness is checked again after init, and true is reported only after displayAd
				// has been called.
				if( wrapper.isInitialized() && wrapper.isAdAvailable() ) {
					wrapper.displayAd();
					UltraManager.reportProviderDidStartUltraCPV( true );
				} else {
					UltraManager.reportProviderDidStartUltraCPV( false );
				}
			} else {
				UltraManager.reportProviderDidStartUltraCPV( false );
			}
		}

		public void startUltraCPVTapJoy() {
			// We do not support this provider.
		}

		public void startUltraCPVFlurry() {
			Log.i( "MCVideoAd", String.format( "UltraWrapper.startUltraCPVFlurry" ) );
			
			FlurryWrapper wrapper = MCVideoAds.getFlurry();

			if( wrapper != null ) {
				if( !wrapper.isInitialized() ) {
					wrapper.init();
				}

				if( wrapper.isInitialized() && wrapper.isAdAvailable() ) {
					wrapper.displayAd();
					UltraManager.reportProviderDidStartUltraCPV( true );
				} else {
					UltraManager.reportProviderDidStartUltraCPV( false );
				}
			} else {
				UltraManager.reportProviderDidStartUltraCPV( false );
			}
		}

		public void startUltraCPVVungle() {
			// We do not support this provider.
		}

		public void startUltraCPVAarki() {
			// We do not support this provider.
		}

		public void startUltraCPVSponsorPay() {
			// We do not support this provider.
		}

		public void startUltraCPVSSA() {
			Log.i( "MCVideoAd", String.format( "UltraWrapper.startUltraCPVSSA" ) );

			SupersonicWrapper wrapper = MCVideoAds.getSupersonic();

			if( wrapper != null ) {
				if( !wrapper.isInitialized() ) {
					wrapper.init();
				}

				if( wrapper.isInitialized() && wrapper.isAdAvailable() ) {
					wrapper.displayAd();
					UltraManager.reportProviderDidStartUltraCPV( true );
				} else {
					UltraManager.reportProviderDidStartUltraCPV( false );
				}
			} else {
				UltraManager.reportProviderDidStartUltraCPV( false );
			}
		}

		public void ultraNoMoreCPVOffers() {
			// The name matches MCVideoAds.ULTRA_NAME; the change reaches native code through the
			// GL-thread queue.
			MCVideoAds.signalAdsAvailabilityChange( "Ultra", false );
		}
	}

}
