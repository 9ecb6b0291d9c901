// Stand-in for the Supersonic Ads SDK's OnBrandConnectStateChangedListener: what BrandConnect reports to the app.
package com.supersonicads.sdk.android.listeners;

import com.supersonicads.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener
{
	public void onInitSuccess(BrandConnectParameters params);
	public void onInitFail(String errorMessage);
	public void onAdFinished(String campaignName, int receivedCredits);
	public void noMoreOffers();
}
