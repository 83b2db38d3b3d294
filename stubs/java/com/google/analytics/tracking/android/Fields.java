package com.google.analytics.tracking.android;

/** Stand-in for the GA v3 field names. */
public class Fields {

	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
