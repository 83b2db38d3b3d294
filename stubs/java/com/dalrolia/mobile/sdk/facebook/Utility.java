package com.dalrolia.mobile.sdk.facebook;

/**
 * Stand-in for the Facebook sample helper holding the shared Facebook objects (Facebook's service is
 * not rebuilt).
 */
public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
}
