package com.velsavio.videoads;

/** Advertising provider interface for making classes hide their specifics.
 * 
 */
public interface ProviderWrapper
{
	/**
	 * Called only after isAdAvailable returns true when chosen by MCVideoAds.
	 */
	public void displayAd();
	public boolean isAdAvailable();
	/**
	 * A lower value is tried first when providers are ordered.
	 */
	public int getOrder();
	public String getName();
}
