// Stands in for the Facebook SDK's OpenGraphObject: an Open Graph object of a type, with a title,
// image URLs and custom data, built for posting.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class OpenGraphObject extends GraphObject {
	private final GraphObject data = new GraphObject(new JSONObject());

	private OpenGraphObject(String type) {
		super(new JSONObject());
		setProperty("type", type);
		setProperty("data", data.getInnerJSONObject());
	}

	public void setTitle(String title) {
		setProperty("title", title);
	}

	public void setImageUrls(List<String> urls) {
		setProperty("image", new JSONArray(urls));
	}

	public GraphObject getData() {
		return data;
	}

	public static class Factory {
		public static OpenGraphObject createForPost(String type) {
			return new OpenGraphObject(type);
		}
	}
}
