package com.dalrolia.mobile.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and a helper for the broadcast that asks the UI to show a message.
 */
public final class CommonUtilities {

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GosuSDK GCM";

	public static final String DISPLAY_MESSAGE_ACTION =
			"com.dalrolia.mobile.sdk.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers must listen for this action and read the text from the "message" extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
