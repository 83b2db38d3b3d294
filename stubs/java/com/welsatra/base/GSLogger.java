package com.welsatra.base;

import android.util.Log;

/**
 * Stands in for the GS SDK's GSLogger (outside code no registry serves): writes to the Android log.
 */
public class GSLogger {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
