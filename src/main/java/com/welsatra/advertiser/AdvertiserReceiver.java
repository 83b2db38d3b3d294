/*
 * Handles the Google Play install-referrer broadcast and turns its "referrer" extra into a
 * tracking value. The value is URL-decoded, and when it holds both utm_source and utm_content, the
 * utm_content value is cut out; any "_install_" is then removed. The result is rebroadcast to this
 * app's own package under action com.welsatra.advertiser.CONNECTIVITY, where ConnectivityReceiver
 * posts it.
 */
package com.welsatra.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welsatra.socialize.android.GSAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class AdvertiserReceiver extends BroadcastReceiver
{
	public static final String TAG = "AdvertiserReceiver";
	private boolean isDebugTag = GSAPI.OPTION_TRACE;
	/**
	 * Starts true, and parseReferrerString only ever sets it to true, so every parsed referrer is
	 * forwarded.
	 */
	private boolean trackInstall = true;
	/**
	 * Builds a new, empty table on each call and does not read the context.
	 */
	public static Hashtable getTrackingValues(Context context)
	{
	    	return  new Hashtable ();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		if(isDebugTag)
		{
			Log.e(TAG,"Action received: "+intent.getAction());
		}
		// Any other action ends processing here.
		if(!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		{			
			return;
		}
		if(isDebugTag)
		{
			Log.e(TAG,"into install referrer");	
		}
		if(extras!=null)
		{
			String refererString = extras.getString("referrer");
			// A bundle without a "referrer" string ends processing without a broadcast.
			if(refererString == null)
			{
				return;
			}

					
			String actuallReferrer = parseReferrerString(refererString);
			if(trackInstall)
			{
				sendBroadCast(context,actuallReferrer);
			}
		}
		else 
		{
			if(isDebugTag)
			{
				Log.e(TAG,"***referrer not available***");
			}
		}
	}


	
	/**
	 * Used to parse the referrer string provided by Google Play.
	 * @param refererString
	 */
	private String parseReferrerString(String refererString) 
	{
		// Starts as the raw string, so it comes back undecoded (apart from removing "_install_")
		// when decoding fails or the tags are absent.
		String result=refererString;
		String splitStr = "_install_";
	      String firstTag = "utm_source";
	      String secondTag = "utm_content=";
	      Log.d(TAG,refererString);
		try {
			String decodedString = URLDecoder.decode(refererString.toString(), "UTF-8");
			 
			 int contentIndex = decodedString.indexOf(secondTag);
			 // Example: decoded "utm_source=x&utm_content=abc_install_&k=1" finds "utm_content=",
			 // indexFirst points just after its '=', and the next '&' ends the value, giving
			 // "abc_install_".
			 int indexFirst = contentIndex + secondTag.length();
			   // The contentIndex check matters because a missing tag gives -1, which would still
			   // yield a positive indexFirst.
			   if (decodedString.contains(firstTag) && contentIndex >= 0) {
			    int lastOfSecond = decodedString.indexOf("&", indexFirst);

			    // With no '&' after the value, the value runs to the end of the string.
			    if (lastOfSecond > 0)
			     result = decodedString.substring(indexFirst, lastOfSecond);
			    else
			     result = decodedString.substring(indexFirst);
			    System.out.println(result);
			   }
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
			if(isDebugTag)
			{
				Log.e(TAG,"referrer not valid :"+refererString);
			}
		}
		// Every occurrence is removed, so the example above ends as "abc".
		if(result.contains(splitStr))
		{
			result =result.replace(splitStr,"");		
			trackInstall = true;
		}
		
		if(isDebugTag)
		{
			Log.d(TAG,"referrer value: "+result);
			Log.d(TAG,"Track install only: "+trackInstall);		   		
		}
		return result;
	}
	
	
	/**
	 * Used to send broadcast to ConnectivityReceiver
	 * @param referrerString
	 */
	private void sendBroadCast(Context context,String referrerString)
	{
		// Only receivers in this package get the intent, and it carries the value under the
		// "referrer" extra that ConnectivityReceiver reads.
		Intent intent = new Intent();
		intent.setAction("com.welsatra.advertiser.CONNECTIVITY");
		intent.setPackage(context.getPackageName());
		Bundle b = new Bundle();
		b.putString("referrer", referrerString);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	
	}
}
