// Stand-in for the Flurry SDK's FlurryAdListener: what the stand-in FlurryAds reports to the app.
package com.flurry.android;

public interface FlurryAdListener
{
	public void spaceDidReceiveAd(String adSpace);
	public void spaceDidFailToReceiveAd(String adSpace);
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type);
	public void onAdOpened(String adSpace);
	public void onRendered(String adSpace);
	public void onRenderFailed(String adSpace);
	public void onVideoCompleted(String adSpace);
	public void onAdClicked(String adSpace);
	public void onAdClosed(String adSpace);
	public void onApplicationExit(String adSpace);
}
