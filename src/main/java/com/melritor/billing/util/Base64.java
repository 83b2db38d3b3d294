package com.melritor.billing.util;

/**
 * Base64 (standard alphabet, padded, no line breaks) over android.util.Base64.
 */
public class Base64 {
	/**
	 * NO_WRAP keeps the output on one line. DEFAULT would insert line breaks.
	 */
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
