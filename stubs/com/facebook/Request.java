// Stands in for the Facebook SDK's graph Request and the graph server behind it. The server is an
// in-memory graph: POST to a path makes a node (its fields are the parameters) listed under that
// path, GET answers a node by id (only the asked "fields" when given), a path's list as "data",
// "me" and "me/permissions" from the session; DELETE removes a node. Without an open session, or
// for a node that does not exist, the answer is an error.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Request {
	private static final Map<String, JSONObject> nodes = new HashMap<String, JSONObject>();
	private static final Map<String, List<String>> lists = new HashMap<String, List<String>>();
	private static int lastId = 0;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("file", image);
		return new Request(session, "me/staging_resources", parameters, HttpMethod.POST, callback);
	}

	public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("object", openGraphObject.toString());
		return new Request(session, "me/objects/" + openGraphObject.getInnerJSONObject().optString("type"),
				parameters, HttpMethod.POST, callback);
	}

	/**
	 * Adds a node under a path and returns its id (the stand-in dialogs add theirs here too).
	 */
	public static synchronized String addNode(String path, JSONObject node) {
		String id = String.valueOf(++lastId);
		try {
			node.put("id", id);
		} catch (JSONException e) {
		}
		nodes.put(id, node);
		if (!lists.containsKey(path))
			lists.put(path, new ArrayList<String>());
		lists.get(path).add(id);
		return id;
	}

	/**
	 * Answers on the main thread, like the real request's callback.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response;
				try {
					response = execute();
				} catch (JSONException e) {
					response = new Response(null, new FacebookRequestError(-1, 0, "FacebookException", e.getMessage()));
				}
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	private Response execute() throws JSONException {
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookRequestError(2500, 0, "OAuthException", "An active access token must be used"));
		JSONObject answer = new JSONObject();
		if (httpMethod == HttpMethod.POST) {
			JSONObject node = new JSONObject();
			for (String key : parameters.keySet()) {
				Object value = parameters.get(key);
				if (value instanceof Bitmap) {
					node.put("width", ((Bitmap) value).getWidth());
					node.put("height", ((Bitmap) value).getHeight());
				} else if (key.equals("object")) {
					JSONObject object = new JSONObject((String) value);
					for (Iterator<String> fields = object.keys(); fields.hasNext(); ) {
						String field = fields.next();
						node.put(field, object.get(field));
					}
				} else {
					node.put(key, value == null ? JSONObject.NULL : value.toString());
				}
			}
			String id = addNode(graphPath, node);
			answer.put("id", id);
			if (graphPath.equals("me/staging_resources"))
				answer.put("uri", "fbstaging://graph.facebook.com/staging_resources/" + id);
		} else if (httpMethod == HttpMethod.DELETE) {
			if (nodes.remove(graphPath) == null)
				return notFound();
			answer.put("success", true);
		} else if (graphPath.equals("me")) {
			answer.put("id", String.valueOf(session.getAccessToken().hashCode() & 0x7fffffff));
		} else if (graphPath.equals("me/permissions")) {
			JSONArray data = new JSONArray();
			for (String permission : session.getPermissions())
				data.put(new JSONObject().put("permission", permission).put("status", "granted"));
			answer.put("data", data);
		} else if (graphPath.contains("/")) {
			JSONArray data = new JSONArray();
			if (lists.containsKey(graphPath))
				for (String id : lists.get(graphPath))
					if (nodes.containsKey(id))
						data.put(nodes.get(id));
			answer.put("data", data);
		} else if (nodes.containsKey(graphPath)) {
			answer = new JSONObject(nodes.get(graphPath).toString());
			String fields = parameters.getString("fields");
			if (fields != null) {
				JSONObject all = answer;
				answer = new JSONObject().put("id", graphPath);
				for (String field : fields.split(","))
					if (all.has(field.trim()))
						answer.put(field.trim(), all.get(field.trim()));
			}
		} else {
			return notFound();
		}
		return new Response(new GraphObject(answer), null);
	}

	private Response notFound() {
		return new Response(null, new FacebookRequestError(803, 0, "OAuthException",
				"Some of the aliases you requested do not exist: " + graphPath));
	}

	public interface Callback {
		public void onCompleted(Response response);
	}
}
