/*
 * Sends a broadcast with action GATE369_FIRST_LAUNCH when GSAPI reports a first launch, limited to
 * this app's own package. It logs its steps only when tracing is on.
 */
package com.welsatra.advertiser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welsatra.socialize.android.GSAPI;

public class AdvertiserObject {
	/**
	 * Takes the value of GSAPI.OPTION_TRACE when the instance is created.
	 */
	private boolean isDebugTag = GSAPI.OPTION_TRACE;

	public static final String TAG = "AdvertiserObject";
	public AdvertiserObject(Context applicationContext)
	{
		if(isDebugTag)
		{
			Log.d(TAG, "TyrooObject initialized");
		}		
		if(isDebugTag)
		{
			Log.d(TAG, "Is first Launcg: "+GSAPI.getInstance().getFirstLaunchStatus());
		}
		if(GSAPI.getInstance().getFirstLaunchStatus())
		{
			Intent firstLaunchIntent = new Intent();
			firstLaunchIntent.setAction("GATE369_FIRST_LAUNCH");
			// The package restriction keeps the first-launch broadcast inside this app, where
			// ConnectivityReceiver logs it when tracing is on.
			firstLaunchIntent.setPackage(applicationContext.getPackageName());
			applicationContext.sendBroadcast(firstLaunchIntent);
		}		
	}

}
