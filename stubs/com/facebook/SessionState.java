// Stands in for the Facebook SDK's SessionState: the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
	CREATED(false),
	OPENED(true),
	OPENED_TOKEN_UPDATED(true),
	CLOSED_LOGIN_FAILED(false),
	CLOSED(false);

	private final boolean opened;

	SessionState(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}
}
