/*
 * Posts install-tracking events to the Gate369 API and retries failed posts from a local cache. A
 * restored connection or the "reattemptTracking" alarm triggers sendOfflineLogs. The
 * com.welsatra.advertiser.CONNECTIVITY action builds a GSObject of app and device fields and calls
 * sendTracking, which picks an endpoint and hands off to postTracking on a new thread. Failed
 * posts go to reSend, which stores them under "369OfflineLog" with a bumped version and may set a
 * 30-second retry alarm. sendOfflineLogs removes each cached entry and posts it again, or cancels
 * the alarm when the cache is empty.
 */
package com.welsatra.advertiser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.welsatra.advertiser.cache.CacheManager;
import com.welsatra.advertiser.cache.RequestCacheData;
import com.welsatra.base.GSKeyNotFoundException;
import com.welsatra.base.GSLogger;
import com.welsatra.base.GSObject;
import com.welsatra.base.GSRequest;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectivityReceiver extends BroadcastReceiver
{
	public static final String TAG = "AdvertiserReceiver";
	/**
	 * Read from Gate369Core.isDebugTag when the receiver instance is created.
	 */
	private boolean isDebugTag = Gate369Core.isDebugTag;
/**
* Main Function, called each time this broadcast is detected.
*/
@Override
public void onReceive(Context context, Intent intent)
{
	Bundle extras = intent.getExtras();
	String currentAction = intent.getAction();
	if(isDebugTag)
	{
		Log.e(TAG,"Action received: "+currentAction);
	}
	if(currentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
	{
		if(extras!=null)
		{
			// A missing extra reads as false, so such a broadcast is treated as connected.
			boolean connectionLost = extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
			if(!connectionLost)
			{
				sendOfflineLogs(context);
			}

		}
	}
	else if(currentAction.equals("reattemptTracking"))
	{
		sendOfflineLogs(context);
	}
	else if(currentAction.equals("com.welsatra.advertiser.CONNECTIVITY"))
	{
		// The payload is either a "referrer" from AdvertiserReceiver or a
		// packageName/mypackage/mode set.
		if(Gate369Core.getInstance()!=null && extras!=null)
		{
			
			String referrer = extras.getString("referrer");
			if(referrer!=null)
			{
				GSObject params=new GSObject();
				params.put("deviceid", Gate369Core.deviceID);
				params.put("gameId", Gate369Core.appID);
				
				// Referrer events always use event number 1.
				params.put("eventname", 1);
				params.put("packageName",referrer);
					
				sendTracking(context,"referrer", params);
			}
			else
			{
				String packageName = extras.getString("packageName");
				String mypackage = extras.getString("mypackage");
				// Partner events are posted only when mypackage equals Gate369Core.appID, ignoring
				// case.
				if(Gate369Core.appID.compareToIgnoreCase(mypackage)==0)
				{
					// getInt gives 0 when "mode" is absent.
					Integer mode = extras.getInt("mode");
					if(packageName!=null)
					{
						GSObject params=new GSObject();
						
						params
						.put("devid", Gate369Core.apiKey);
						params
						.put("appidreward", Gate369Core.appID);
						params
						.put("deviceid", Gate369Core.getDeviceID());
						params
						.put("devicename",
								Gate369Core.deviceManufacturer);
						params
						.put("devicemodel", Gate369Core.deviceModel);
						params.put("deviceos",
								Gate369Core.deviceType);

						params.put("osversion",
								Gate369Core.deviceOSVersion);
						params.put("devicecountry",
								Gate369Core.deviceCountryCode);
						
						// Together with cppackagename, this value forms the cache key in reSend.
						params.put("eventname", mode);
						
						
						params.put("cppackagename", packageName);					
						
						if(isDebugTag)
						{
							Log.d(TAG, Gate369Core.appID+" "+Gate369Core.deviceID+" "+packageName+" ");
						}
						sendTracking(context,"packageName", params);
					}
				}
			
			}
			
		}
	}
	else if(currentAction.equals("GATE369_FIRST_LAUNCH"))
	{
		// A first launch is only logged; nothing is posted.
		if(isDebugTag)
		{
			Log.d(TAG, "Tracking first launch");		
		}
	}
}

/**
 * Caches a failed post for a later retry. When no record is given, it creates one from the path,
 * the JSON parameters and the version, keyed by cppackagename plus eventname. For example,
 * "com.x.game" and 2 give "com.x.game2"; if either lookup throws, the JSON string stays as the
 * key.
 */
void reSend(Context context,String path, GSObject params,Integer version,RequestCacheData requestcachedata) {
	if(requestcachedata == null) {
		String strParam = params.toJsonString();
		requestcachedata = new RequestCacheData(path, strParam,version);
		
	 String cachekey = strParam;
	 try {
        cachekey = params.getString("cppackagename") + params.getInt("eventname");
    } catch (GSKeyNotFoundException e) {
        e.printStackTrace();
    }
	 catch(InvalidClassException excp)
	 {
		 
	 }
		requestcachedata.setCacheKey(cachekey);
	}
	try {
		// Each pass adds one to the version. A new record goes 0 to 1, then failed retries take it
		// to 2 and 3, and at 3 it is dropped instead of cached.
		if(requestcachedata.getVersion() >= 3)
		{
			return;
		}
		requestcachedata.setVersion(requestcachedata.getVersion()+1);	
		
		
		CacheManager.cacheRequest(requestcachedata, context,
				"369OfflineLog");
		// Without a network, no alarm is set; the connectivity broadcast starts the retry once a
		// connection returns.
		if (isNetworkAvailable(context)) {
			setReattemptAlarm(context);
		}
	} catch (IOException e) {
		e.printStackTrace();
	}

}
/**
 * Posts on its own thread. A missing response body or any exception goes to reSend with the same
 * record, so a retried record keeps its version count.
 */
private void postTracking(final Context context,final String reportURL,final GSObject params,final RequestCacheData requestcachedata)
{
	new Thread(new Runnable() {
        public void run() {

        try
		{
			HttpClient httpclient;
			if("https".equals("https"))
		        {
		            httpclient  = Gate369Core.getNewHttpClient();
		        }
		        else
		        {
		            httpclient = new DefaultHttpClient();
		        }
			HttpPost httppost = new HttpPost( reportURL);
			
			try 
			{
				// The body is the parameters' string form, sent as UTF-8 JSON.
				StringEntity strentity  = new StringEntity(params.toString(),	"UTF-8");
				strentity.setContentType("application/json");
				httppost.setEntity(strentity);
		        HttpResponse response = httpclient.execute(httppost);
		       
		        HttpEntity responseEntity = response.getEntity();
				// A response with a body counts as delivered whatever its HTTP status.
				if (responseEntity != null) {
					String trackingResposne = EntityUtils.toString(responseEntity);
					if(isDebugTag)
					{
						Log.e(TAG, trackingResposne);	
					}
					
				}
				else
				{
					
					reSend(context, reportURL, params,0,requestcachedata);
				}	        
			}catch (Exception e) {
				if(isDebugTag)
				{
					Log.e(TAG, "Error reporting gamelist");
				}
				reSend(context, reportURL, params,0,requestcachedata);
			}
		}
		catch(Exception e)
		{
			if(isDebugTag)
			{
				Log.e(TAG, "Error reporting gamelist");
			}
			reSend(context, reportURL, params,0,requestcachedata);
			
		}
    }}).start();
}
private void sendTracking(final Context context,String event, final GSObject params)
{
	
	if(event!=null && event.length()!=0)
	{
		if(isDebugTag)
		{
			Log.d(TAG, "Sending event: "+" event: "+event);
		}
       String url="";
       if(event.equals("referrer"))
       {
    	   url = "/api/trackerappapi/saveLog";
       }
       else if(event.equals("packageName"))
       {
		url = "/api/trackerappapi/saveLogPartner";
       }
       String reportURL=String.format("%s://%s/gate369%s", "https", Gate369Core.apiDomain, url);
        postTracking(context, reportURL, params,null);
                  
		if(isDebugTag)
			{
				Log.e(TAG, "No Tracking being sent as referrer or unique id is not valid.");
			Log.e(TAG, "referrer:"+event);
			}
		
	}
}
/**
 * True only when there is an active network that reports itself connected.
 */
private boolean isNetworkAvailable(Context context) 
{
	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();			
}

/**
 * Deletes each cached entry before reposting it, so a failure re-caches it only through reSend.
 * The stored parameters are added to the stored URL as a query string and are also sent as the
 * body.
 */
public void sendOfflineLogs(final Context context) {
	new Thread(new Runnable() {
        public void run() {
			final Map<String, String> requestCacheDataMap = CacheManager
					.getCachedRequests(context, "369OfflineLog");

			if (requestCacheDataMap.size() > 0) {
				for (Map.Entry<String, String> entry : requestCacheDataMap
						.entrySet()) {
					RequestCacheData requestcachedata = new RequestCacheData(
							entry.getValue());
					requestcachedata.setCacheKey(entry.getKey());
					CacheManager.deleteRequest(entry.getKey(), context,
							"369OfflineLog");
					try {
						if(isDebugTag)
						{
							GSLogger.i(TAG, "sending offline log: "
									+ entry.getValue());
						}
						GSObject params = new GSObject(
								requestcachedata.getPostData());
						String reportURL = String.format("%s?%s",
								requestcachedata.getRequestURL(), GSRequest.buildQS(params));
						postTracking(context, reportURL, params,
								requestcachedata);
					} catch (Exception e) {
						if(isDebugTag)
						{
							GSLogger.i(TAG, "error sending offline log");
						}
					}
				}

			} else {
				// An empty cache cancels any pending retry alarm.
				removeReattemptAlarm(context);
			}
		}
		}).start();
}

/**
 * Returns the wall-clock time 30 seconds from now, in milliseconds.
 */
private long getNextAttemptTime()
{
	Calendar time = Calendar.getInstance();
	time.setTimeInMillis(System.currentTimeMillis());
	time.add(Calendar.SECOND, 30);
	return time.getTimeInMillis();
}
private void setReattemptAlarm(Context context)
{
	Intent intentAlarm = new Intent(context, ConnectivityReceiver.class);
	intentAlarm.setAction("reattemptTracking");

	// Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent, so repeated calls replace
	// the same alarm.
	PendingIntent pintent = PendingIntent.getBroadcast(context,
			1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	AlarmManager alarm = (AlarmManager) context
			.getSystemService(Context.ALARM_SERVICE);
	// RTC alarms fire by wall-clock time without waking the device.
	alarm.set(android.app.AlarmManager.RTC,
			getNextAttemptTime(), pintent);
}

private void removeReattemptAlarm(Context context)
{
	Intent intentAlarm = new Intent(context, ConnectivityReceiver.class);
	// Cancels any alarm matching a pending intent for this receiver with request code 1.
	PendingIntent mAlarmPendingIntent = PendingIntent.getBroadcast(context,
			1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	AlarmManager alarm = (AlarmManager) context
			.getSystemService(Context.ALARM_SERVICE);
	alarm.cancel(mAlarmPendingIntent);
}


}
