// Stand-in for the AdColony SDK's AdColonyV4VCListener (a watched video earned a reward).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener
{
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
