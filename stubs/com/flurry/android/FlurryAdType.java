// Stand-in for the Flurry SDK's FlurryAdType (the kind of ad about to be displayed).
package com.flurry.android;

public enum FlurryAdType
{
	VIDEO_TAKEOVER
}
