// Stand-in for the MoPub SDK's MoPubInterstitial: a load fills with a plain placeholder view that show()
// lays over the activity; everything is reported through the InterstitialAdListener.
package com.mopub.mobileads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		public void onInterstitialLoaded(MoPubInterstitial interstitial);
		public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		public void onInterstitialShown(MoPubInterstitial interstitial);
		public void onInterstitialClicked(MoPubInterstitial interstitial);
		public void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity mActivity;
	private final String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mReady;
	private TextView mShown;

	public MoPubInterstitial(Activity activity, String adUnitId)
	{
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		mListener = listener;
	}

	public boolean isReady()
	{
		return mReady;
	}

	public void load()
	{
		if (mAdUnitId == null || mAdUnitId.length() == 0)
		{
			mReady = false;
			if (mListener != null)
				mListener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
			return;
		}
		// Loading completes at once, so onInterstitialLoaded runs before load() returns, while the
		// SDK loads over the network and reports later.
		mReady = true;
		if (mListener != null)
			mListener.onInterstitialLoaded(this);
	}

	// A tap on the placeholder counts as a click and closes it, as any other tap does
	public void show()
	{
		if (!mReady || mShown != null)
			return;
		mReady = false;
		mShown = new TextView(mActivity);
		mShown.setText("MoPub interstitial (" + mAdUnitId + ")");
		mShown.setBackgroundColor(Color.DKGRAY);
		mShown.setTextColor(Color.WHITE);
		mShown.setGravity(Gravity.CENTER);
		mShown.setTag("mopub:" + mAdUnitId);
		mShown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onInterstitialClicked(MoPubInterstitial.this);
				remove();
				if (mListener != null)
					mListener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
		mActivity.addContentView(mShown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mListener != null)
			mListener.onInterstitialShown(this);
	}

	public void destroy()
	{
		remove();
		mReady = false;
		mListener = null;
	}

	private void remove()
	{
		if (mShown != null && mShown.getParent() != null)
			((ViewGroup) mShown.getParent()).removeView(mShown);
		mShown = null;
	}
}
