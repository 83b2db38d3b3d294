package com.welsatra.socialize.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for the GS SDK's GSAPI (outside code no registry serves): the trace switch, the shared instance, and
 * whether this is the app's first launch (remembered in the app's preferences).
 */
public class GSAPI {
	public static boolean OPTION_TRACE = false;
	private static GSAPI instance;
	private Boolean firstLaunch;

	public static GSAPI getInstance() {
		if (instance == null) {
			instance = new GSAPI();
		}
		return instance;
	}

	public boolean getFirstLaunchStatus() {
		if (firstLaunch == null) {
			SharedPreferences prefs = context().getSharedPreferences("GSAPI", Context.MODE_PRIVATE);
			firstLaunch = !prefs.getBoolean("launched", false);
			prefs.edit().putBoolean("launched", true).commit();
		}
		return firstLaunch;
	}

	/** The application the SDK runs in (the GS SDK takes no context from its callers). */
	public static Context context() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
