package com.velsavio.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The newsfeed of one device. update() fetches the device's messages from the newsfeed server on a
 * background thread, then counts them on the UI thread and tells the engine. Messages shown on a
 * board are remembered as read. While unread urgent messages wait, a timer asks the engine whether
 * the urgent board may be shown.
 */
public class Newsfeed
{
	private static final String TAG = "Newsfeed";

	// The newsfeed server; the system property below points the app at another one
	public static final String DEFAULT_URL = "https://newsfeed.velsavio.com/v1/messages";
	public static final String URL_PROPERTY = "velsavio.newsfeed.url";

	private static final int TIMEOUT = 10000;
	private static final long URGENT_INTERVAL = 10000;
	private static final String PREFS_NAME = "NEWSFEED";
	private static final String PREFS_READ = "read";

	/**
	 * One message of the feed.
	 */
	static class Message
	{
		String id;
		String title;
		String text;
		boolean urgent;
	}

	// All messages, unread ones, and unread urgent ones
	public int messagesNum = 0;
	public int messagesNumUnread = 0;
	public int messagesNumUrgent = 0;
	public boolean mIsVisible = false;

	final ArrayList<Message> messages = new ArrayList<Message>();

	private final Activity activity;
	private final String deviceID;
	private final String apnToken;
	private boolean sandBoxMode = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable urgentTimer = new Runnable()
	{
		@Override
		public void run()
		{
			// Posted again first: a shown urgent board removes it right away.
			handler.postDelayed(this, URGENT_INTERVAL);
			if (!mIsVisible && NewsfeedManager.NFcallShouldShowUrgentMessage() != 0)
			{
				NewsfeedManager.NF_showUrgentBoard();
			}
		}
	};

	public Newsfeed(Activity activity, String deviceID, String apnToken)
	{
		this.activity = activity;
		this.deviceID = deviceID;
		this.apnToken = apnToken;
	}

	public void setSandBoxMode(boolean sandBoxMode)
	{
		Log.i(TAG, "Sandbox mode: " + sandBoxMode);
		this.sandBoxMode = sandBoxMode;
	}

	/**
	 * Fetches the messages; when the server cannot be reached the messages held so far are kept.
	 */
	public void update()
	{
		final String url = System.getProperty(URL_PROPERTY, DEFAULT_URL)
				+ "?device=" + encode(deviceID) + "&token=" + encode(apnToken)
				+ "&sandbox=" + (sandBoxMode ? 1 : 0);
		new Thread()
		{
			@Override
			public void run()
			{
				ArrayList<Message> fetched = null;
				try
				{
					fetched = fetch(url);
				}
				catch (Exception e)
				{
					Log.e(TAG, "Could not fetch the newsfeed", e);
				}
				final ArrayList<Message> result = fetched;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onFetched(result);
					}
				});
			}
		}.start();
	}

	public void removeUrgentTimer()
	{
		handler.removeCallbacks(urgentTimer);
	}

	/**
	 * The messages a board shows: all of them, or only the unread urgent ones.
	 */
	ArrayList<Message> getMessages(boolean urgentOnly)
	{
		ArrayList<Message> list = new ArrayList<Message>();
		Set<String> read = getRead();
		for (Message message : messages)
		{
			if (!urgentOnly || (message.urgent && !read.contains(message.id)))
			{
				list.add(message);
			}
		}
		return list;
	}

	/**
	 * Remembers the shown messages as read and tells the engine the new unread count.
	 */
	void markRead(ArrayList<Message> shown)
	{
		Set<String> read = getRead();
		for (Message message : shown)
		{
			read.add(message.id);
		}
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putStringSet(PREFS_READ, read).commit();
		count();
		if (messagesNumUrgent < 1)
		{
			removeUrgentTimer();
		}
		NewsfeedManager.NFcallNrOfUnreadMessagesChanged(messagesNumUnread);
	}

	private void onFetched(ArrayList<Message> result)
	{
		if (result != null)
		{
			messages.clear();
			messages.addAll(result);
		}
		count();
		Log.i(TAG, "Messages: " + messagesNum + ", unread: " + messagesNumUnread + ", urgent: " + messagesNumUrgent);

		NewsfeedManager.NFcallNrOfMessagesChanged(messagesNum);
		NewsfeedManager.NFcallNrOfUnreadMessagesChanged(messagesNumUnread);
		NewsfeedManager.NFcallAvailabilityChanged(messagesNum >= 1 ? 1 : 0);

		removeUrgentTimer();
		if (messagesNumUrgent >= 1)
		{
			handler.postDelayed(urgentTimer, URGENT_INTERVAL);
		}
	}

	private void count()
	{
		Set<String> read = getRead();
		messagesNum = messages.size();
		messagesNumUnread = 0;
		messagesNumUrgent = 0;
		for (Message message : messages)
		{
			if (!read.contains(message.id))
			{
				messagesNumUnread++;
				if (message.urgent)
				{
					messagesNumUrgent++;
				}
			}
		}
	}

	private Set<String> getRead()
	{
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return new HashSet<String>(prefs.getStringSet(PREFS_READ, new HashSet<String>()));
	}

	private static ArrayList<Message> fetch(String url) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Newsfeed server answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			ArrayList<Message> list = new ArrayList<Message>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				Message message = new Message();
				message.id = item.getString("id");
				message.title = item.optString("title");
				message.text = item.optString("text");
				message.urgent = item.optBoolean("urgent");
				list.add(message);
			}
			return list;
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
