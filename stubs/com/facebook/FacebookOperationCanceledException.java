// Stands in for the Facebook SDK's FacebookOperationCanceledException: the user canceled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
		super("The operation was canceled");
	}
}
