package com.welsatra.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stands in for the GS SDK's SigUtils (outside code no registry serves): SHA-1 and SHA-256 of a text's UTF-8 bytes,
 * in lower-case hex (null for null).
 */
public class SigUtils {
	public static String SHA1(String text) {
		return digest("SHA-1", text);
	}

	public static String SHA256(String text) {
		return digest("SHA-256", text);
	}

	private static String digest(String algorithm, String text) {
		if (text == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
