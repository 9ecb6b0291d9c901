// Stand-in for the AdColony SDK's AdColonyAdAvailabilityListener (a zone gained or lost its ad).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
