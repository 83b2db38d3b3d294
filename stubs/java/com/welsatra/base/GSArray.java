package com.welsatra.base;

import org.json.JSONArray;

/**
 * Stands in for the GS SDK's GSArray (outside code no registry serves): a JSON array of GSObjects over org.json.
 */
public class GSArray {
	private final JSONArray json;

	public GSArray() {
		this(new JSONArray());
	}

	GSArray(JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public GSObject getObject(int i) {
		return new GSObject(json.optJSONObject(i));
	}

	public void add(GSObject o) {
		json.put(o.json);
	}
}
