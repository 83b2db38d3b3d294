package com.dalrolia.mobile.sdk.facebook;

/**
 * Stand-in for the Facebook sample helper that tells session listeners of logout (Facebook's
 * service is not rebuilt). Nothing in the project listens, so there is no one to tell.
 */
public class SessionEvents {

	public static void onLogoutBegin() {
	}

	public static void onLogoutFinish() {
	}
}
