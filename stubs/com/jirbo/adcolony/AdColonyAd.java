// Stand-in for the AdColony SDK's AdColonyAd: the ad handed to AdColonyAdListener.
package com.jirbo.adcolony;

public class AdColonyAd
{
	final String zoneId;

	AdColonyAd(String zoneId)
	{
		this.zoneId = zoneId;
	}
}
