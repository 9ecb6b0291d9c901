// Stands in for the Facebook SDK's GraphObject: a graph node kept as a JSON object.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public void setProperty(String propertyName, Object propertyValue) {
		try {
			json.put(propertyName, propertyValue);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
