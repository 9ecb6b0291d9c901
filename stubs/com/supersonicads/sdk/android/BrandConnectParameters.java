// Stand-in for the Supersonic Ads SDK's BrandConnectParameters (what a successful init offers).
package com.supersonicads.sdk.android;

public class BrandConnectParameters
{
	private final int mAvailableAds;

	BrandConnectParameters(int availableAds)
	{
		mAvailableAds = availableAds;
	}

	public int getAvailableAds()
	{
		return mAvailableAds;
	}
}
