// Stand-in for the MoPub SDK's MoPubErrorCode (why an interstitial failed to load).
package com.mopub.mobileads;

public enum MoPubErrorCode
{
	// The interstitial was made without an ad unit id
	MISSING_AD_UNIT_ID
}
