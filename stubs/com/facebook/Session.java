// Stands in for the Facebook SDK's Session: a login that opens at once with the permissions asked
// for (no login screen), keeps its token in a token cache in the app's preferences and tells its
// status callbacks of every change.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Opening for read completes at once with no login screen, unlike the Facebook SDK, which starts a
 * login activity and finishes in onActivityResult; here onActivityResult always returns false, and
 * the default audience and login behaviour are ignored. Publish permissions are also added at
 * once. Every state change rewrites the token and permissions in the com.facebook.TokenCache
 * preferences, or clears them when the token is null. It then calls each registered status
 * callback over a copy of the list, so a callback may add or remove callbacks.
 */
public class Session {
	private static Session activeSession = null;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private AccessToken token = null;

	public Session(Context context) {
		this.context = context;
	}

	private static SharedPreferences cache(Context context) {
		return context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
	}

	/**
	 * Opens a session from the cached token and makes it active; null when nothing is cached.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		String token = cache(context).getString("token", null);
		if (token == null)
			return null;
		Session session = new Session(context);
		session.open(new AccessToken(token, Arrays.asList(TextUtils.split(cache(context).getString("permissions", ""), ","))), null);
		setActiveSession(session);
		return session;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	private static boolean isPublishPermission(String permission) {
		return permission.startsWith("publish") || permission.startsWith("manage");
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (token != null)
			cache(context).edit().putString("token", token.getToken())
					.putString("permissions", TextUtils.join(",", token.getPermissions())).commit();
		else
			cache(context).edit().clear().commit();
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, state, exception);
	}

	/**
	 * Logs in for reading: a new token with the permissions asked for. An empty or publish
	 * permission fails the login.
	 */
	public void openForRead(OpenRequest request) {
		if (request.callback != null)
			callbacks.add(request.callback);
		for (String permission : request.permissions) {
			if (permission.isEmpty() || isPublishPermission(permission)) {
				setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(
						"Cannot ask for the permission \"" + permission + "\" in a read login"));
				return;
			}
		}
		token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), request.permissions);
		setState(SessionState.OPENED, null);
	}

	public void open(AccessToken accessToken, StatusCallback callback) {
		if (callback != null)
			callbacks.add(callback);
		token = accessToken;
		setState(SessionState.OPENED, null);
	}

	/**
	 * Adds publish permissions to the open session's token.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!state.isOpened())
			throw new UnsupportedOperationException("The session is not open");
		for (String permission : request.permissions)
			if (!isPublishPermission(permission))
				throw new FacebookException("Cannot ask for the read permission \"" + permission + "\" in a publish request");
		List<String> permissions = new ArrayList<String>(token.getPermissions());
		for (String permission : request.permissions)
			if (!permissions.contains(permission))
				permissions.add(permission);
		token = new AccessToken(token.getToken(), permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/**
	 * The stand-in's login needs no other activity, so no result is ever its own.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		token = null;
		setState(SessionState.CLOSED, null);
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return token == null ? null : token.getToken();
	}

	public List<String> getPermissions() {
		return token == null ? Collections.<String>emptyList() : Collections.unmodifiableList(token.getPermissions());
	}

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
