// Stands in for the Facebook SDK's AccessToken: a token string and the permissions granted with it.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {
	private final String token;
	private final List<String> permissions;

	AccessToken(String token, List<String> permissions) {
		this.token = token;
		this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
	}

	/**
	 * A token the app obtained earlier; the dates and source are not checked by the stand-in.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, String source, List<String> permissions) {
		return new AccessToken(accessToken, permissions);
	}

	String getToken() {
		return token;
	}

	List<String> getPermissions() {
		return permissions;
	}
}
