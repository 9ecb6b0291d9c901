// Stand-in for the AdColony SDK's AdColonyV4VCReward (the reward for one watched video).
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
	private final boolean mSuccess;
	private final int mAmount;

	AdColonyV4VCReward(boolean success, int amount)
	{
		mSuccess = success;
		mAmount = amount;
	}

	public boolean success() { return mSuccess; }
	public int amount() { return mAmount; }
}
