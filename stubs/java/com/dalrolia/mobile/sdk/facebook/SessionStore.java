package com.dalrolia.mobile.sdk.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook sample helper that saves the session in preferences (Facebook's service
 * is not rebuilt).
 */
public class SessionStore {
	private static final String KEY = "facebook-session";

	/**
	 * Only checks that a token is saved and leaves the session argument untouched, unlike the
	 * sample, which loads the token into it.
	 */
	public static boolean restore(Facebook session, Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).contains("access_token");
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
