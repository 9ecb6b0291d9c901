// Stand-in for the Chartboost SDK's CBError (error kinds handed to ChartboostDelegate).
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError
	{
		// No session: startWithAppId was not given an id and signature, or the activity is gone
		SESSION_NOT_STARTED,
		// The delegate declined the request
		NO_AD_FOUND
	}

	// The placeholder records no clicks, so it has no click errors to report
	public enum CBClickError
	{
	}
}
