package com.melritor.common;

/**
 * Base64 (standard alphabet, padded, no line breaks) over android.util.Base64.
 */
public class Base64 {
	public static String encodeString(String s) {
		// getBytes uses the platform charset, which is UTF-8 on Android.
		return android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		// DEFAULT decoding skips line breaks in the input.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
