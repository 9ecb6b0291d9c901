// Stands in for the Facebook SDK's SessionLoginBehavior (app login or web login).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK,
	SUPPRESS_SSO
}
