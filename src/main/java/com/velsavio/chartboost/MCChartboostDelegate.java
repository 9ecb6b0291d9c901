/*
 * Receives Chartboost SDK callbacks and passes each one to native code. Each notification is
 * wrapped in a Runnable and queued on the activity's GL thread, so the native side is never called
 * on the SDK's calling thread. The should-methods answer the SDK at once with fixed values. Only
 * the interstitial dismissal also does work in Java: it caches the next ad for the same location
 * on the UI thread.
 */
package com.velsavio.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;

public class MCChartboostDelegate extends ChartboostDelegate
{
    /**
     * The activity whose GL-thread queue and UI thread every callback uses. It is fixed at
     * construction.
     */
    final private VelsavioAndroidActivity mActivity;
    
    public MCChartboostDelegate( VelsavioAndroidActivity activity )
    {
        mActivity = activity;
    }
    
    /**
     * Queues the native will-display notice and returns true straight away. So display is never
     * refused from Java, and the native side hears of it only later, when the GL thread runs the
     * Runnable.
     */
    @Override
    public boolean shouldDisplayInterstitial( final String location )
    {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override
                public void run()
                {
                    willDisplayInterstitialJNI(location);
                }
            });
        return true;
    }
    
    @Override
    public boolean shouldRequestInterstitial( final String location )
    {
        // Interstitial requests are always allowed, for any location.
        return true;
    }
    
    @Override
    public void didCacheInterstitial( final String location )
    {
        // The location is captured as a final parameter so the GL-thread Runnable can pass it on
        // after this method returns.
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override
                public void run()
                {
                    didCacheInterstitialJNI(location);
                }
            });
    }
    
    @Override
    public void didFailToLoadInterstitial( final String location, final CBError.CBImpressionError err )
    {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didFailToLoadInterstitialJNI(location, err);
                }
            });
    }
    
    @Override
    public void didDismissInterstitial(final String location)
    {
        // The same location is re-cached on the UI thread, while the native dismiss notice goes to
        // the GL thread. The two run on different threads, with no order between them.
        mActivity.runOnUiThread(
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    Chartboost.cacheInterstitial( location );
                }
            }
        );
        
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didDismissInterstitialJNI(location);
                }
            });
    }
    
    @Override
    public void didCloseInterstitial( final String location )
    {
        // Close, click and show below follow the same pattern: a single native notice for the
        // location, queued on the GL thread.
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didCloseInterstitialJNI(location);
                }
            });
    }
    
    @Override
    public void didClickInterstitial( final String location )
    {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didClickInterstitialJNI(location);
                }
            });
    }
    
    public void didShowInterstitial( final String location )
    {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didShowInterstitialJNI(location);
                }
            });
    }

    /**
     * Should the loading indicator be shown while more apps are loading
     * 
     * @return Whether or not to show the loading indicator
     */
    public boolean shouldDisplayLoadingViewForMoreApps() {
        // The more-apps should-methods return true unconditionally, so loading, requesting and
        // showing more-apps pages are never refused from Java.
        return true;
    }
 
    /**
     * Whether or not to allow more apps to be fetched
     * 
     * @return Whether or not more apps should be fetched
     */
    public boolean shouldRequestMoreApps() {
        return true;
    }
 
    /**
     * Should a more-apps page be shown, if one is loaded and ready
     * 
     * @return Whether or not to show more apps
     */
    public boolean shouldDisplayMoreApps() {
        return true;
    }
 
    /**
     * An error has occurred during the attempt to display more apps
     * 
     * @param err The type of error that occurred while loading apps
     */
    public void didFailToLoadMoreApps(final CBError.CBImpressionError err) {
        // The error reaches native code unchanged, without a location.
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didFailToLoadMoreAppsJNI(err);
                }
            });
    }
 
    /**
     * More apps has successfully been cached
     */
    public void didCacheMoreApps() {
        // The more-apps lifecycle notices carry no arguments. Each one just queues its native
        // counterpart on the GL thread.
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didCacheMoreAppsJNI();
                }
            });
    }
 
    /**
     * More apps page has been dismissed
     */
    public void didDismissMoreApps() {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didDismissMoreAppsJNI();
                }
            });
    }
 
    /**
     * More Apps page has just closed
     */
    public void didCloseMoreApps() {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didCloseMoreAppsJNI();
                }
            });
    }
 
    /**
     * More Apps page has been clicked
     */
    public void didClickMoreApps() {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didClickMoreAppsJNI();
                }
            });
    }
 
    /**
     * More apps has just been displayed
     */
    public void didShowMoreApps() {
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
                    didShowMoreAppsJNI();
                }
            });
    }
 
    /**
     * @return Whether or not to request interstitials during the first session
     */
    public boolean shouldRequestInterstitialsInFirstSession() {
        // This is the only should-method here that returns false.
        return false;
    }
 
    // record click
    @Override
    public void didFailToRecordClick(final String uri, final CBError.CBClickError err) {
        // The failed click's URI and the SDK's click error are both passed to native code on the
        // GL thread.
        mActivity.queueEvent(ThreadingContext.GlThread,
            new Runnable()
            {
                @Override                      
                public void run()
                {
					didFailToRecordClickJNI(uri, err);
                }
            });
		
    }
 
    /**
     * These are the native receivers. Every one is static and is called only from Runnables on the
     * GL thread.
     */
    public static native void willDisplayInterstitialJNI(String location);
 
    public static native void didCacheInterstitialJNI(String location);
    public static native void didFailToLoadInterstitialJNI(String location, CBError.CBImpressionError err);
    public static native void didDismissInterstitialJNI(String location);
    public static native void didCloseInterstitialJNI(String location);
    public static native void didClickInterstitialJNI(String location);
    public static native void didShowInterstitialJNI(String location);
    public static native void didFailToLoadMoreAppsJNI(CBError.CBImpressionError err);
    public static native void didCacheMoreAppsJNI();
    public static native void didDismissMoreAppsJNI();
    public static native void didCloseMoreAppsJNI();
    public static native void didClickMoreAppsJNI();
    public static native void didShowMoreAppsJNI();
	public static native void didFailToRecordClickJNI(String uri, CBError.CBClickError err);
}
