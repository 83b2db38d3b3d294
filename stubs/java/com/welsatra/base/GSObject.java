package com.welsatra.base;

import java.io.InvalidClassException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the GS SDK's GSObject (outside code no registry serves): a JSON object over org.json;
 * toString() gives its JSON text.
 */
public class GSObject {
	final JSONObject json;

	public GSObject() {
		this(new JSONObject());
	}

	public GSObject(String json) throws JSONException {
		this(new JSONObject(json));
	}

	GSObject(JSONObject json) {
		this.json = json;
	}

	public void put(String key, String value) {
		set(key, value);
	}

	public void put(String key, int value) {
		set(key, value);
	}

	private void set(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getString(String key) throws GSKeyNotFoundException {
		return get(key).toString();
	}

	public int getInt(String key) throws GSKeyNotFoundException, InvalidClassException {
		Object v = get(key);
		if (!(v instanceof Number)) {
			throw new InvalidClassException(key + " is not a number");
		}
		return ((Number) v).intValue();
	}

	public GSArray getArray(String key) throws GSKeyNotFoundException, InvalidClassException {
		Object v = get(key);
		if (!(v instanceof JSONArray)) {
			throw new InvalidClassException(key + " is not an array");
		}
		return new GSArray((JSONArray) v);
	}

	public boolean getBool(String key, boolean defaultValue) {
		return json.optBoolean(key, defaultValue);
	}

	private Object get(String key) throws GSKeyNotFoundException {
		Object v = json.opt(key);
		if (v == null) {
			throw new GSKeyNotFoundException(key);
		}
		return v;
	}

	public String toJsonString() {
		return json.toString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
