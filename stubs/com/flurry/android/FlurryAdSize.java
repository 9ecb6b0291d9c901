// Stand-in for the Flurry SDK's FlurryAdSize (how large a fetched ad is).
package com.flurry.android;

public enum FlurryAdSize
{
	FULLSCREEN
}
