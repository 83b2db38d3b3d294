/*
 * Converts a CommandRequest to JSON and JSON back into Response or VerifyReceipt objects.
 */
package com.telrivo.oppatank.google;

public interface Converter {
	String toJson(CommandRequest src);
	Response fromJson(String json);
	VerifyReceipt fromJson2VerifyReceipt(String json);
}
