// Stand-in for the support library's android.support.v4.app.NotificationCompat (Builder, InboxStyle,
// Action): the library is an AAR on no class path, so these hand on to the framework's
// android.app.Notification.Builder, Notification.InboxStyle and Notification.Action.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static class Action {
		final Notification.Action action;

		public Action(int icon, CharSequence title, PendingIntent intent) {
			action = new Notification.Action(icon, title, intent);
		}
	}

	public static class InboxStyle {
		final Notification.InboxStyle style = new Notification.InboxStyle();

		public InboxStyle addLine(CharSequence line) {
			style.addLine(line);
			return this;
		}

		public InboxStyle setBigContentTitle(CharSequence title) {
			style.setBigContentTitle(title);
			return this;
		}

		public InboxStyle setSummaryText(CharSequence text) {
			style.setSummaryText(text);
			return this;
		}
	}

	public static class Builder {
		final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
		public Builder setGroup(String group) { builder.setGroup(group); return this; }
		public Builder setGroupSummary(boolean summary) { builder.setGroupSummary(summary); return this; }
		public Builder setWhen(long when) { builder.setWhen(when); return this; }
		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
		public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
		public Builder setNumber(int number) { builder.setNumber(number); return this; }
		/**
		 * Only InboxStyle is accepted here, unlike the support library, whose setStyle takes any
		 * NotificationCompat.Style.
		 */
		public Builder setStyle(InboxStyle style) { builder.setStyle(style.style); return this; }
		public Builder addAction(Action action) { builder.addAction(action.action); return this; }

		public Notification build() {
			return builder.build();
		}
	}
}
