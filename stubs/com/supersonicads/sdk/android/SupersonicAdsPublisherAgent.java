// Stand-in for the Supersonic Ads SDK's SupersonicAdsPublisherAgent (BrandConnect video offers): an init offers
// a few plain placeholder campaigns; showBrandConnect lays the next one over the activity and a tap finishes
// it for one credit. Results go to the app's OnBrandConnectStateChangedListener on the main thread.
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;

public class SupersonicAdsPublisherAgent
{
	// Placeholder campaigns offered per init
	private static final int CAMPAIGNS = 2;

	private static SupersonicAdsPublisherAgent sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnBrandConnectStateChangedListener mListener;
	private String mUserId;
	private int mRemaining;
	private boolean mPaused;
	private View mShown;

	public static SupersonicAdsPublisherAgent getInstance(Activity activity)
	{
		if (sInstance == null)
			sInstance = new SupersonicAdsPublisherAgent();
		return sInstance;
	}

	public void initializeBrandConnect(Activity activity, final String applicationKey, String applicationUserId, final OnBrandConnectStateChangedListener listener, Map<String, String> extraParameters)
	{
		remove();
		mListener = listener;
		mUserId = applicationUserId;
		mPaused = false;
		mHandler.post(new Runnable() {
			public void run() {
				if (applicationKey == null || applicationKey.length() == 0)
				{
					mRemaining = 0;
					listener.onInitFail("missing application key");
				}
				else
				{
					mRemaining = CAMPAIGNS;
					listener.onInitSuccess(new BrandConnectParameters(mRemaining));
				}
			}
		});
	}

	public void showBrandConnect(Activity activity)
	{
		if (mListener == null || mShown != null || mPaused)
			return;
		if (mRemaining <= 0)
		{
			mListener.noMoreOffers();
			return;
		}
		final String campaign = "placeholder campaign " + (CAMPAIGNS - mRemaining + 1);
		final TextView video = new TextView(activity);
		video.setText("Supersonic BrandConnect video (" + campaign + ", " + mUserId + ")");
		video.setBackgroundColor(Color.DKGRAY);
		video.setTextColor(Color.WHITE);
		video.setGravity(Gravity.CENTER);
		video.setTag("supersonic:" + campaign);
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remove();
				mRemaining--;
				mListener.onAdFinished(campaign, 1);
				if (mRemaining == 0)
					mListener.noMoreOffers();
			}
		});
		activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mShown = video;
	}

	private void remove()
	{
		if (mShown != null && mShown.getParent() != null)
			((ViewGroup) mShown.getParent()).removeView(mShown);
		mShown = null;
	}

	public void applictionPaused() { mPaused = true; }
	public void applictionResumed() { mPaused = false; }
	public void applictionStopped(Activity activity) { mPaused = true; }
	public void applicationRestarted(Activity activity) { mPaused = false; }

	// Ends the agent: the next getInstance makes a new one
	public void release()
	{
		remove();
		mListener = null;
		mRemaining = 0;
		if (sInstance == this)
			sInstance = null;
	}
}
