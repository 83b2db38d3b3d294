package com.melritor.common;

import com.melritor.graphic.SzUtil;

/**
 * Encryption of the values SzGmActivity sends to the push server.
 */
public class SecurityUtil {
	/** 3DES (SzUtil.EncryptTripleDes) of the UTF-8 text, as URL-safe Base64 without padding. */
	public static String encryptTripleDes(String text) throws Exception {
		// UTF-8 is fixed, so the result does not depend on the platform charset.
		byte[] enc = SzUtil.EncryptTripleDes(text.getBytes("UTF-8"));
		// URL-safe letters without padding let the value go into a URL without escaping.
		return android.util.Base64.encodeToString(enc, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
	}
}
