// Stand-in for the AdColony SDK's AdColonyAdListener (an ad started; an attempt to show one ended).
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
	public void onAdColonyAdStarted(AdColonyAd ad);
	public void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
