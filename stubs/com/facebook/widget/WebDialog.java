// Stands in for the Facebook SDK's WebDialog: a plain dialog showing the action and its parameters.
// OK completes it with the id of what it made in the stand-in graph ("request" for app requests,
// "post_id" otherwise); Cancel or back cancels it.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirming with no listener set throws here, because the listener is called without a null
 * check, while the SDK skips a missing listener.
 */
public class WebDialog extends AlertDialog {

	private WebDialog(Context context, final String action, final Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle(action);
		StringBuilder message = new StringBuilder();
		for (String key : parameters.keySet())
			message.append(key).append(": ").append(parameters.get(key)).append('\n');
		setMessage(message);
		setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JSONObject node = new JSONObject();
				try {
					for (String key : parameters.keySet())
						node.put(key, parameters.get(key));
				} catch (JSONException e) {
				}
				Bundle values = new Bundle();
				values.putString(action.equals("apprequests") ? "request" : "post_id", Request.addNode("me/" + action, node));
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(new Bundle(), new FacebookOperationCanceledException());
			}
		});
	}

	public interface OnCompleteListener {
		public void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, while the SDK's builder takes the dialog's access token
		 * from it.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}
