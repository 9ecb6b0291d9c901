/*
 * Keeps one static registry of video ad providers. Callers set the activity with init, then
 * register providers by name; each wrapper is built with that activity, initialized at once and
 * stored both in its own field and in _providers under its canonical name. Availability checks and
 * display walk _providers by ascending order value, except that a registered Ultra wrapper takes
 * over display entirely and is kept out of _providers. Reward and availability events reach native
 * code through the activity's GL-thread queue. All state is static and shared by every caller.
 */
package com.velsavio.videoads;

import android.util.Log;

import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.videoads.providers.AdColonyWrapper;
import com.velsavio.videoads.providers.FlurryWrapper;
import com.velsavio.videoads.providers.SupersonicWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Class for managing video advertising providers and displaying them.
 * 
 */
public class MCVideoAds {

	public static final String SUPERSONIC_NAME		= "Supersonic";
	public static final String AD_COLONY_NAME		= "AdColony";
	public static final String FLURRY_NAME			= "Flurry";
	public static final String VUNGLE_NAME			= "Vungle";
	public static final String ULTRA_NAME			= "Ultra";

	/**
	 * Must be set by init before any register call, because each wrapper is constructed with
	 * whatever value this field holds at that moment.
	 */
	private static VelsavioAndroidActivity _activity		= null;
	private static SupersonicWrapper _supersonic			= null;
	private static AdColonyWrapper _adColony				= null;
	private static FlurryWrapper _flurry					= null;
	private static ProviderWrapper _vungle					= null;
	/**
	 * Only Supersonic, AdColony and Flurry ever enter this map, keyed by their name constants;
	 * Ultra and Vungle are tracked in fields alone.
	 */
	private static Map<String, ProviderWrapper> _providers	= new HashMap<String, ProviderWrapper>();
	private static UltraWrapper _ultra						= null;

	// Initializes video advertising management.
	public static void init( VelsavioAndroidActivity activity )
	{
		_activity = activity;
	}

	// Registers a provider
	public static boolean registerAdProvider( String type, String key, String userId, String spaceId, boolean testMode, int order )
	{
		boolean result = false;

		// Each branch also requires its slot to be empty, so registering a type already held
		// matches no branch and returns false. Names match ignoring case, so "supersonic" and
		// "SUPERSONIC" both reach the Supersonic branch.
		if( _supersonic == null && type.equalsIgnoreCase( SUPERSONIC_NAME ) )
		{
			result = registerSupersonicAds( key, userId, order );
		}
		else if( _adColony == null && type.equalsIgnoreCase( AD_COLONY_NAME ) )
		{
			result = registerAdColony( key, userId, spaceId, order );
		}
		else if( _flurry == null && type.equalsIgnoreCase( FLURRY_NAME ) )
		{
			result = registerFlurryAds( key, userId, spaceId, testMode, order );
		}
		else if( _vungle == null && type.equalsIgnoreCase( VUNGLE_NAME ) )
		{
			// Vungle registration is not supported.
		}
		else if( _ultra == null && type.equalsIgnoreCase( ULTRA_NAME ) )
		{
			result = registerUltra( key, userId, order );
		}

		// False also for an unknown name and for Vungle, whose branch registers nothing.
		return result;
	}

	// Registers Supersonic as a provider of video advertising
	public static boolean registerSupersonicAds( String applicationKey, String applicationUserId, int order )
	{
		boolean result = false;

		// A repeated call is a no-op that keeps the first wrapper with its key, user and order.
		if( _supersonic == null )
		{
			_supersonic = new SupersonicWrapper( _activity, applicationKey, applicationUserId, order );
			_supersonic.init();
			_providers.put( SUPERSONIC_NAME, _supersonic );

			result = true;
		}

		return result;
	}

	// Registers AdColony as a provider of video advertising
	public static boolean registerAdColony( String applicationId, String userId, String zoneId, int order )
	{
		boolean result = false;

		if( _adColony == null )
		{
			_adColony = new AdColonyWrapper( _activity, applicationId, userId, zoneId, order );
			_adColony.init();
			_providers.put( AD_COLONY_NAME, _adColony );
			
			result = true;
		}

		return result;
	}

	// Registers Flurry provider.
	public static boolean registerFlurryAds( String key, String userId, String adSpace, boolean testMode, int order )
	{
		boolean result = false;

		if( _flurry == null )
		{
			_flurry = new FlurryWrapper( _activity, key, userId, adSpace, testMode, order );
			_flurry.init();
			_providers.put( FLURRY_NAME, _flurry );
			
			result = true;
		}
		
		return result;
	}

	public static boolean registerUltra( String applicationKey, String applicationUserId, int order )
	{
		boolean result = false;

		if( _ultra == null )
		{
			_ultra = new UltraWrapper( _activity, applicationKey, applicationUserId, order );
			// Ultra is not put in _providers, so isAdAvailable and getProvider never see it; it is
			// reached only through displayAd.
			_ultra.initUltra();
			result = true;
		}

		return result;
	}

	// Unregisters a provider
	public static void unregisterProvider( String type )
	{
		// The type matches ignoring case, as in registration, and the map entry goes under the
		// canonical name it was put with: "adcolony" removes the "AdColony" entry.
		if( _supersonic != null && type.equalsIgnoreCase( SUPERSONIC_NAME ) )
		{
			_providers.remove( SUPERSONIC_NAME );
			_supersonic = null;
		}
		else if( _adColony != null && type.equalsIgnoreCase( AD_COLONY_NAME ) )
		{
			_providers.remove( AD_COLONY_NAME );
			_adColony = null;
		}
		else if( _flurry != null && type.equalsIgnoreCase( FLURRY_NAME ) )
		{
			_providers.remove( FLURRY_NAME );
			_flurry = null;
		}
		else if( _vungle != null && type.equalsIgnoreCase( VUNGLE_NAME ) )
		{
			_vungle = null;
		} 
		else if( _ultra != null && type.equalsIgnoreCase( ULTRA_NAME ) )
		{
			// Ultra has no map entry, so clearing the field is all it takes.
			_ultra = null;
		}
	}

	// Unregisters all active providers.
	public static void unregisterAllProviders()
	{
		_supersonic = null;
		_adColony = null;
		_flurry = null;
		_vungle = null;
		_ultra = null;

		_providers.clear();
	}

	/**
	 * Looks up by exact key, unlike registration: "adcolony" returns null while "AdColony" finds
	 * the wrapper.
	 */
	public static ProviderWrapper getProvider( String name )
	{
		return _providers.get( name );
	}

	public static SupersonicWrapper getSupersonic()
	{
		return _supersonic;
	}

	public static AdColonyWrapper getAdColony()
	{
		return _adColony;
	}

	public static FlurryWrapper getFlurry()
	{
		return _flurry;
	}

	// Indicates if any advertisement is available to display
	public static boolean isAdAvailable()
	{
		boolean result = false;

		// Stops at the first provider, in ascending order, that reports an ad; each provider
		// checked is logged first, and Ultra is never consulted.
		List<ProviderWrapper> sorted = orderedProviders( _providers.values() );

		for( ProviderWrapper wrapper : sorted )
		{
			Log.i( "MCVideoAd", "isAdAvailable: " + wrapper.getName() + " " + wrapper.isAdAvailable() );
			
			if( wrapper.isAdAvailable() )
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	public static void displayAd() {
		// With Ultra registered, display always goes through it and the ordered list is skipped;
		// without Ultra and with no provider ready, nothing is shown and no signal is sent.
		if( _ultra == null ) {
			for( ProviderWrapper wrapper : orderedProviders( _providers.values() ) )
			{
				if( wrapper.isAdAvailable() )
				{
					wrapper.displayAd();
					break;
				}
			}
		} else {
			_ultra.displayAd();
		}
	}

	// Orders the advertising providers.
	public static List<ProviderWrapper> orderedProviders( Collection<ProviderWrapper> providers )
	{
		List<ProviderWrapper> sorted = new ArrayList<ProviderWrapper>( providers );
		// The comparator reduces to order1 minus order2, so the sort is ascending: orders 3, 1, 2
		// become 1, 2, 3, and the lowest order is tried first. Collections.sort is stable, so
		// equal orders keep the HashMap's iteration order.
		Collections.sort( sorted, new Comparator<ProviderWrapper>()
		{
			public int compare( ProviderWrapper wrapper1, ProviderWrapper wrapper2 )
			{
				return -1 * ( wrapper2.getOrder() - wrapper1.getOrder() );
			}
		} );

		return sorted;
	}
	
	// Signalling methods
	public static void signalHandleReward( final String adProvider ) {
		// The native callback runs on the GL thread, not the calling thread. Before init has set
		// _activity no game runs, so there is no engine to tell.
		if( _activity != null )
		{
			_activity.queueEvent( ThreadingContext.GlThread, new Runnable() {
				public void run() {
					handleReward( adProvider );
				}
			} );
		}
	}

	/**
	 * Posts the change to the GL thread for the native side; UltraWrapper sends "Ultra" with false
	 * here when its offers run out.
	 */
	public static void signalAdsAvailabilityChange( final String provider, final boolean state ) {
		_activity.queueEvent( ThreadingContext.GlThread, new Runnable() {
			public void run() {
				adsAvailabilityChange( provider, state );
			}
		} );
	}

	// C++ methods
	private native static void handleReward( String adProvider );
	/**
	 * Within this file it is called only from the runnable posted by signalAdsAvailabilityChange.
	 */
	public native static void adsAvailabilityChange( String provider, boolean state );

}
