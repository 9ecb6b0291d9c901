// Stand-in for the AdColony SDK's AdColonyV4VCAd: shows the zone's placeholder video over the activity; a tap
// plays it to the end, which earns the reward.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
	private AdColonyAdListener mListener;

	public AdColonyV4VCAd(String zoneId)
	{
		super(zoneId);
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}

	public void show()
	{
		AdColony.show(this, mListener);
	}
}
