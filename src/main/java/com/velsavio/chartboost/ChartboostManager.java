/*
 * Owns the app's single Chartboost instance and ties it to the activity lifecycle. init must run
 * first: it stores the activity, registers this listener so that onStart, onStop and onDestroy
 * reach the SDK, and gives the SDK a ChartboostDelegate for its event callbacks. The static show
 * and cache methods can be called from any thread; they post the SDK call to the main looper and
 * return before it runs.
 */
package com.velsavio.chartboost;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;

public class ChartboostManager extends AbstractActivityListener {
	
	/**
	 * These stay null until init runs, so lifecycle callbacks or static calls made before init
	 * throw NullPointerException.
	 */
	private static ChartboostManager mChartboostManager;
	private static VelsavioAndroidActivity MCActivity;
	private static Chartboost mChartBoost;

	public static void init(VelsavioAndroidActivity context, String chartboostAppId, String chartboostAppSignature) {
		MCActivity = context;
		
		mChartboostManager = new ChartboostManager();
		MCActivity.addListener(mChartboostManager);
		
		mChartBoost = Chartboost.sharedChartboost();
		// This activity must also be a cocojava, because the delegate casts it to reach mGLView.
		ChartboostDelegate delegate = new ChartboostDelegate(mChartBoost, MCActivity);
		mChartBoost.onCreate(MCActivity, chartboostAppId , chartboostAppSignature, delegate);
		
	}
	
	// Activity lifecycle callbacks
	@Override
	public void onStart() {
		super.onStart();
		
		mChartBoost.onStart(MCActivity);
		// Each start forwards onStart first and then begins a new SDK session.
		mChartBoost.startSession();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		mChartBoost.onStop(MCActivity);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mChartBoost.onDestroy(MCActivity);
	}
	
	/**
	 * Passes back the SDK's boolean, so the caller can tell whether Chartboost handled the back
	 * press.
	 */
	public static boolean onBackPressed()
	{
		return mChartBoost.onBackPressed();
	}
	
	public static void showChartBoostInterstitial() {

		Log.i("CharBoost", "showChartBoostInterstitial");
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		Runnable myRunnable = new Runnable() {
		    public void run() {
		        mChartBoost.showInterstitial();
		    } 
		};
		
		mainHandler.post(myRunnable);
	}
	
	public static void cacheChartBoostInterstitial() {

		Log.i("CharBoost", "cacheChartBoostInterstitial");
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		Runnable myRunnable = new Runnable() {
		    public void run() {
				mChartBoost.cacheInterstitial();
		    } 
		};
		
		mainHandler.post(myRunnable);
	}
	
	/**
	 * A null location falls back to the SDK's default-location call, both in the log text and in
	 * the posted call. For example, null logs showChartBoostInterstitial() and then calls
	 * showInterstitial() with no argument.
	 */
	public static void showChartBoostInterstitialAtLocation(final String location) {

		if(location == null)
			Log.i("CharBoost", "showChartBoostInterstitial()");
		else
			Log.i("CharBoost", "showChartBoostInterstitial(" + location + ")");
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		Runnable myRunnable = new Runnable() {
		    public void run() {
				if(location == null)
					mChartBoost.showInterstitial();
				else
					mChartBoost.showInterstitial(location);
		    } 
		};
		
		mainHandler.post(myRunnable);
	}
	
	
	/**
	 * Uses the same null rule as the show variant, applied to caching.
	 */
	public static void cacheChartBoostInterstitialAtLocation(final String location) {

		if(location == null)
			Log.i("CharBoost", "cacheChartBoostInterstitial()");
		else
			Log.i("CharBoost", "cacheChartBoostInterstitial(" + location + ")");
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		 
		Runnable myRunnable = new Runnable() {
		    public void run() {
		    	if(location == null)
					mChartBoost.cacheInterstitial();
				else
					mChartBoost.cacheInterstitial(location);
		    } 
		};
		
		mainHandler.post(myRunnable);
	}
	
}
