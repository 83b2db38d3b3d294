package com.dalrolia.mobile.sdk.facebook;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the SDK's bundled copy of the old Facebook Android SDK class (Facebook's service is
 * not rebuilt): a dialog completes at once, handing back its parameters.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
	}

	private final String mAppId;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle(parameters);
		values.putString("app_id", mAppId);
		values.putString("action", action);
		listener.onComplete(values);
	}
}
