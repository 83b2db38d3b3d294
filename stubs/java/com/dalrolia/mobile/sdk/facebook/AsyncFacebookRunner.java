package com.dalrolia.mobile.sdk.facebook;

import android.content.Context;

/**
 * Stand-in for the bundled Facebook AsyncFacebookRunner (Facebook's service is not rebuilt):
 * logout ends the session at once and answers "true", as the old SDK's logout did.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}

	/**
	 * Calls onComplete at once on the caller's thread, where the SDK's logout answers later from
	 * its own thread.
	 */
	public void logout(Context context, RequestListener listener) {
		listener.onComplete("true", null);
	}
}
