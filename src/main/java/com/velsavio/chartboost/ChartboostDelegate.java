/*
 * Relays Chartboost SDK interstitial and More Apps events to native code. Each event callback
 * wraps its arguments in a Runnable and queues it through the activity's mGLView.queueEvent, so
 * the matching static native method runs there instead of on the thread the SDK called from. The
 * should* hooks answer the SDK at once with fixed values and never consult native code. The
 * activity given to the constructor must be a cocojava, because every forwarding callback casts it
 * to reach mGLView.
 */
package com.velsavio.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.chartboost.sdk.Model.CBError;
import com.velsavio.nativeJNI.cocojava;

public class ChartboostDelegate extends ChartboostDefaultDelegate {
	
	/**
	 * Kept only so a dismissed interstitial can be cached again for the same location.
	 */
	private Chartboost mChartBoost;
	private Activity mActivity;
	
	public ChartboostDelegate(Chartboost chartBoost, Activity activity)
	{
		mChartBoost = chartBoost;
		mActivity = activity;
	}

	/**
	 * Returns true at once, so the SDK goes ahead with the display before
	 * willDisplayInterstitialJNI has run; native code is only told about it and cannot stop it.
	 */
	@Override
	public boolean shouldDisplayInterstitial(final String location) {
		
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				willDisplayInterstitialJNI(location);
			}
		});
		
		return true;	
	}

	@Override
	public boolean shouldRequestInterstitial(String location) {
		return true;
	}

	@Override
	public void didCacheInterstitial(final String location) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didCacheInterstitialJNI(location);
			}
		});
		
	}

	/**
	 * The SDK's error object is captured by the final parameter and handed to native code
	 * unchanged.
	 */
	@Override
	public void didFailToLoadInterstitial(final String location, final CBError.CBImpressionError err) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didFailToLoadInterstitialJNI(location, err);
			}
		});
		
	}

	/**
	 * Caches the same location again on the UI thread so the next show there has an ad ready, then
	 * notifies native code through mGLView. The two runnables go to different queues, so either
	 * may run first.
	 */
	@Override
	public void didDismissInterstitial(final String location) {
		
		mActivity.runOnUiThread(new Runnable() {
			
		    public void run() {
		        mChartBoost.cacheInterstitial(location);
		    }
		});	
		
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didDismissInterstitialJNI(location);
			}
		});
		
	}

	@Override
	public void didCloseInterstitial(final String location) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didCloseInterstitialJNI(location);
			}
		});
		
	}

	@Override
	public void didClickInterstitial(final String location) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didClickInterstitialJNI(location);
			}
		});
		
	}

	@Override
	public void didShowInterstitial(final String location) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didShowInterstitialJNI(location);
			}
		});
		
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	@Override
	public boolean shouldRequestMoreApps() {
		return true;
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		return true;
	}

	@Override
	public void didFailToLoadMoreApps(final CBError.CBImpressionError err) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didFailToLoadMoreAppsJNI(err);
			}
		});
		
	}

	@Override
	public void didCacheMoreApps() {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didCacheMoreAppsJNI();
			}
		});
		
	}

	@Override
	public void didDismissMoreApps() {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didDismissMoreAppsJNI();
			}
		});
		
	}

	@Override
	public void didCloseMoreApps() {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didCloseMoreAppsJNI();
			}
		});
		
	}

	@Override
	public void didClickMoreApps() {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didClickMoreAppsJNI();
			}
		});
		
	}

	@Override
	public void didShowMoreApps() {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didShowMoreAppsJNI();
			}
		});
		
	}

	/**
	 * Returning false keeps the SDK from requesting interstitials during the app's first session.
	 */
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return false;
	}

	@Override
	public void didFailToRecordClick(final String uri, final CBError.CBClickError err) {
		
		((cocojava) mActivity).mGLView.queueEvent(new Runnable() {
			public void run() {
		
				didFailToRecordClickJNI(uri, err);
			}
		});
		
	}
	
	/**
	 * Implemented in native code; each is called only from a Runnable queued on mGLView, with the
	 * location string exactly as the SDK reported it.
	 */
	public static native void didCacheInterstitialJNI(String location);
	public static native void didFailToLoadInterstitialJNI(String location, final CBError.CBImpressionError error);
	public static native void didDismissInterstitialJNI(String location);
	public static native void didCloseInterstitialJNI(String location);
	public static native void didClickInterstitialJNI(String location);
	public static native void didShowInterstitialJNI(String location);
	public static native void willDisplayInterstitialJNI(String location);
	
	/**
	 * The More Apps counterparts take no location, only the error where the SDK supplies one.
	 */
	public static native void didFailToLoadMoreAppsJNI(final CBError.CBImpressionError error);
	public static native void didCacheMoreAppsJNI();
	public static native void didDismissMoreAppsJNI();
	public static native void didCloseMoreAppsJNI();
	public static native void didClickMoreAppsJNI();
	public static native void didShowMoreAppsJNI();
	
	public static native void didFailToRecordClickJNI(String uri, final CBError.CBClickError error);
}
