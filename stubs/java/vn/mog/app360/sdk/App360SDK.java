package vn.mog.app360.sdk;

import android.content.Context;

/**
 * Stand-in for the App360 (MoG/mWork) SDK, a card-billing service that can't be had: it starts at
 * once for any app id.
 */
public class App360SDK {

	public static void initialize(String appId, String appSecret, Context context, InitListener listener) {
		listener.onSuccess();
	}
}
