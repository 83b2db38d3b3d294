package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play Services GCM (an AAR on Google's Maven; the service itself is shut down):
 * register hands back a new registration id for the sender ids.
 */
public class GoogleCloudMessaging {

	/**
	 * A new object on every call, unlike Play Services, which returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return "APA91" + senderIds[0] + UUID.randomUUID().toString().replace("-", "");
	}
}
