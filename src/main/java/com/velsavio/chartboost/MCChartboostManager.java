/*
 * Links the Chartboost SDK to the activity. Init stores the activity statically, registers a
 * singleton that forwards each lifecycle event and the back key to the SDK, then starts the SDK
 * with its delegate. The static show and cache methods let callers request interstitials. The
 * location versions fall back to "Default" when given null and post the SDK call to the main
 * looper.
 */
package com.velsavio.chartboost;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.chartboost.sdk.Chartboost;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.InputHandler;
import com.velsavio.framework.VelsavioAndroidActivity;

public class MCChartboostManager extends AbstractActivityListener implements InputHandler
{
    /**
     * Assigned only by init. The lifecycle callbacks and cacheChartBoostInterstitial read it, so
     * init must run before any of them.
     */
    private static VelsavioAndroidActivity  MCActivity;
    private static MCChartboostManager      mChartboostManager;
    
    public static void init( VelsavioAndroidActivity context, String chartboostAppId, String chartboostAppSignature)
    {
        MCActivity = context;
        // A new instance is created on each init call and registered both as an activity listener
        // and as an input handler.
        mChartboostManager = new MCChartboostManager();
        MCActivity.addListener( mChartboostManager );
        // The 100 is passed to addInputHandler as it stands.
        MCActivity.addInputHandler(mChartboostManager, 100);
        // The SDK is started with the app ID before the delegate is set and before
        // Chartboost.onCreate runs.
        Chartboost.startWithAppId(MCActivity, chartboostAppId, chartboostAppSignature);
        Chartboost.setDelegate(new MCChartboostDelegate(MCActivity));
        Chartboost.onCreate(MCActivity);
    }
    
    // AbstractActivityListener
    @Override
    public void onStart()
    {
        Chartboost.onStart(MCActivity);
    }
    
    @Override
    public void onResume()
    {
        Chartboost.onResume(MCActivity);
    }
    
    @Override
    public void onPause()
    {
        Chartboost.onPause(MCActivity);
    }
    
    @Override
    public void onStop()
    {
        Chartboost.onStop(MCActivity);
    }
    
    @Override
    public void onDestroy()
    {
        Chartboost.onDestroy(MCActivity);
    }
    
    // InputHandler
    @Override
    public boolean onGenericMotionEvent( MotionEvent event )
    {
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is offered to the SDK. It is consumed only if Chartboost.onBackPressed
        // returns true, and every other key goes back unhandled.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            return Chartboost.onBackPressed();
        }
        return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    /**
     * Unlike the other show and cache methods, this one calls the SDK directly on the caller's
     * thread.
     */
    public static void showChartBoostInterstitial() 
	{
        Log.i("CharBoost", "showChartBoostInterstitial");
		Chartboost.showInterstitial("Default");
	}

    public static void cacheChartBoostInterstitial() 
	{
        Log.i("CharBoost", "cacheChartBoostInterstitial");

		// Caching is posted to the UI thread, so it is safe to call from the native side's thread.
		MCActivity.runOnUiThread(
			new Runnable()
			{
				@Override                      
				public void run()
				{
					Chartboost.cacheInterstitial("Default");
				}
			}
		);
	}

    public static void showChartBoostInterstitialAtLocation(final String location)
    {
    	// A null location is logged without a name and is later shown at "Default".
    	if(location == null)
        	Log.i("CharBoost", "showChartBoostInterstitial()");
    	else
    		Log.i("CharBoost", "showChartBoostInterstitial("+location+")");

        // A new main-looper Handler is made on each call. The show therefore runs on the main
        // thread some time after this method returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
			@Override                      
			public void run()
			{
				if(location == null)
					Chartboost.showInterstitial("Default");
				else
					Chartboost.showInterstitial(location);
				}
        };
        mainHandler.post(myRunnable);
    }

    public static void cacheChartBoostInterstitialAtLocation(final String location)
    {
    	// As with showing, a null location falls back to caching "Default" on the main thread.
    	if(location == null)
        	Log.i("CharBoost", "cacheChartBoostInterstitial()");
    	else
    		Log.i("CharBoost", "cacheChartBoostInterstitial("+location+")");

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
			@Override                      
			public void run()
			{
				if(location == null)
					Chartboost.cacheInterstitial("Default");
				else
					Chartboost.cacheInterstitial(location);
				}
        };
        mainHandler.post(myRunnable);
    }
    
}
