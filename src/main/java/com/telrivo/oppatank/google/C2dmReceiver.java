/*
 * Handles the C2DM registration and message broadcasts. Registration stores the id in the default
 * SharedPreferences under "PUSHID" and in StaticClass.PUSHID. A message, handled only while optReg
 * is true, takes one of three paths. If the app's activity is on top, it gets an image toast and
 * maybe a vibration. If the keyguard is up, the showMsg activity opens and a notification is
 * posted. Otherwise the same happens with showMsg2. Regist POSTs to a URL and reports whether the
 * reply ends in "0".
 */
package com.telrivo.oppatank.google;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melritor.common.StaticClass;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class C2dmReceiver extends BroadcastReceiver
{ 
	/**
	 * Static, so every instance of this receiver shares it; when false, RECEIVE broadcasts are
	 * dropped and registrations are still handled.
	 */
	static Boolean optReg = true;	// 수신 여부
	static String pushid = null;
	
	/**
	 * Same values as the Intent constants of the same names; FLAG_INCLUDE_STOPPED_PACKAGES is
	 * added to the activity intents below.
	 */
	public static final int    FLAG_EXCLUDE_STOPPED_PACKAGES = 0x00000010;
	public static final int    FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;

	public InputStream is;
 
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		Log.e("portriss_k","C2dmReceiver onReceive Call");
		// Actions other than these two are ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"   ))
			hndReg(context,intent);
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE" )&& optReg == true)
			hndMsg(context,intent);
	}
	
	private void hndReg(Context context, Intent intent) {
	    	   // This overwrites pushid on every registration broadcast, including those that
	    	   // carry error or unregistered, before those extras are checked.
	    	   pushid = intent.getStringExtra("registration_id");
	    	   Log.e("portriss_k","C2dmReceiver hndReg Call");
	    	   // On error or unregistered nothing is stored, so any PUSHID saved earlier stays in
	    	   // the preferences.
	    	   if (intent.getStringExtra("error") != null) {   
	    	   }else   
	    	   if (intent.getStringExtra("unregistered") != null) { 
	    	   }else {
	    		   if (pushid != null)
	    		   {
	    			   SharedPreferences shrdPref = PreferenceManager.getDefaultSharedPreferences(context);
	    			   SharedPreferences.Editor editor = shrdPref.edit();
	    			   editor.putString("PUSHID", pushid);
	    			   // commit writes synchronously before the id is also copied into
	    			   // StaticClass.
	    			   editor.commit();
	    			   StaticClass.PUSHID = pushid;
	    		   }
	    	   } 
	}
	
	private void hndMsg(Context context, Intent intent)
	{
		Log.e("portriss_k","C2dmReceiver hndMsg Call");
   	   // The same text serves as the toast text, the notification text and the data Uri of the
   	   // launched activity.
   	   String msg = intent.getStringExtra("msg");
   	   boolean appRun = false;
   	   
   	   KeyguardManager myKM = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
   	   ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
   	   // The top task's activity class name decides whether the app is in front. The package name
   	   // is matched as a substring. Android 5+ lists only the app's own tasks: none when it isn't running.
   	   List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(10); 
   	   String name = procInfos.isEmpty() ? "" : procInfos.get(0).topActivity.getClassName();
   	   if(name.contains("com.telrivo.oppatank.google")) 
   	   {
   		   appRun = true;
   	   }
   	     
   	   
   	   if(appRun==true)
   	   {//실행중일때
   	   		Toast toast = new Toast(context);
   	   		// A duration of 1 equals Toast.LENGTH_LONG.
   	   		toast = makeImageToast(context, R.drawable.ic_launcher, msg, 1);
   			toast.setGravity(49, 0, 150);
   			
   			View v = toast.getView();
   			// Black background at alpha 190 of 255, so it is semi-transparent.
   			v.setBackgroundColor(Color.argb(190, 0, 0, 0));
   			toast.setView(v);
   			toast.show();
   		    
   		    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
   		   
   		    //	    0	RINGER_MODE_SILENT
   		    //	    1	RINGER_MODE_VIBRATE
   		    //	    2	RINGER_MODE_NORMAL
   		    Vibrator vibrator;
   		    // In this foreground path only vibrate mode does anything, with a 1000 ms vibration;
   		    // normal mode plays no sound here.
   		    switch(audioManager.getRingerMode())
   		    {
   		    	case AudioManager.RINGER_MODE_VIBRATE:
   		    		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
   		    		vibrator.vibrate(1000);
   		    		break; 		    	   		    	
   		    }
   	   }
   	   else if (myKM.inKeyguardRestrictedInputMode()) {
   		   // 잠금 화면일 때
   		   Intent i = intent;
   		   try {
    			// If the class is not found, i remains the incoming broadcast intent and is what
    			// gets wrapped below.
    			i = new Intent(context, Class.forName("com.telrivo.oppatank.google.showMsg")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | FLAG_INCLUDE_STOPPED_PACKAGES);
    			i.setData(Uri.parse(msg));
    		} catch (ClassNotFoundException e) {
    			 
    		}  
   		   // The same PendingIntent is sent at once to open the activity and is also attached to
   		   // the notification below.
   		   PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
   		   
   		   try {
   			   // Perform the operation associated with our pendingIntent
   			   pendingIntent.send();
   		   } catch (PendingIntent.CanceledException e) {
   		   }
   		
   		   NotificationManager notifier = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
   		   CharSequence tickerText = StaticClass.PUSH_TICKER;
   		   CharSequence contentTitle = "OppaTank";
   		   CharSequence contentText = msg;
   		   // The ticker comes from StaticClass.PUSH_TICKER, the title is fixed and the body is the
   		   // pushed message.
   		   Notification notif = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(tickerText).setWhen(System.currentTimeMillis())
   				   .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent).build();
   		   notif.number = 1;
   		   // FLAG_AUTO_CANCEL removes the notification when the user taps it.
   		   notif.flags |= Notification.FLAG_AUTO_CANCEL;

   		   AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
   		   
   		    Vibrator vibrator;
   		    // Vibrate mode vibrates for 1000 ms, normal mode sets the sound to
   		    // notifications/oven.ogg on external storage, and silent mode does neither.
   		    switch(audioManager.getRingerMode())
   		    {
   		    	case AudioManager.RINGER_MODE_VIBRATE:
   		    		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
   		    		vibrator.vibrate(1000);
   		    		break;
   		    	case AudioManager.RINGER_MODE_NORMAL:
   		    		notif.sound = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/notifications/oven.ogg");
   		    		break;
   		    }
   		    
   		    // Using a fixed id means each new push replaces the previous notification instead of
   		    // stacking.
   		    int SERVICE_ID = 12345;
   		 	notifier.notify(SERVICE_ID, notif);
   		   
   	   }
   	   else
   	   {
   		// The app is not in front and the screen is not locked; this branch matches the keyguard
   		// branch except that it opens showMsg2.
   		Intent i = intent;
   		try {
			i = new Intent(context, Class.forName("com.telrivo.oppatank.google.showMsg2")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | FLAG_INCLUDE_STOPPED_PACKAGES);
			i.setData(Uri.parse(msg));
		} catch (ClassNotFoundException e) {
			 
		}
   		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
   		
   		try {
   			// Perform the operation associated with our pendingIntent
   			pendingIntent.send();
   		} catch (PendingIntent.CanceledException e) {
   		}
   		
   		   NotificationManager notifier = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
   		   CharSequence tickerText = StaticClass.PUSH_TICKER;
   		   CharSequence contentTitle = "OppaTank";
   		   CharSequence contentText = msg;
   		   Notification notif = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(tickerText).setWhen(System.currentTimeMillis())
   				   .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent).build();
			
   		   notif.number = 1;
   		   notif.flags |= Notification.FLAG_AUTO_CANCEL;
   		   
   		   AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
   		   
   		    Vibrator vibrator;
   		    switch(audioManager.getRingerMode())
   		    {
   		    	case AudioManager.RINGER_MODE_VIBRATE:
   		    		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
   		    		vibrator.vibrate(1000);
   		    		break;
   		    	case AudioManager.RINGER_MODE_NORMAL:
   		    		notif.sound = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/notifications/oven.ogg");
   		    		break;
   		    }
   		    
   		    int SERVICE_ID = 12345;
   		 	notifier.notify(SERVICE_ID, notif);
   	   }
	}
	
	/**
	 * Sends a POST with no body and a 5 second connect timeout. It returns true only when the
	 * status is below 400 and the last non-empty response line is "0". Any exception is swallowed
	 * and gives false.
	 */
	private boolean Regist(String _urlStr) {
		Log.e("portriss_k","C2dmReceiver Regist Call");
		boolean isOk = false;
		InputStream is = null;
		String result = "";
		try {
			URL url = new URL(_urlStr);
			HttpURLConnection huc = (HttpURLConnection) url.openConnection();
			huc.setConnectTimeout(5000);// 타임 아웃 시간을 설정
			huc.setRequestMethod("POST");

			// Read Response
			if (huc.getResponseCode() < 400) {
				is = huc.getInputStream();
				// Example: a body of "OK\n0\n\n" leaves lastLine = "0", so the method returns
				// true.
				String lastLine = "", temp;
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is), 1024);
				
				// 마지막으로 읽은 비어 있지 않은 줄이 결과
				while (true) {

					temp = br.readLine();
					if (temp == null) {
						break;
					}
					if (!temp.equals("")) {
						lastLine = temp;
					}
				}
				result = lastLine;
			}
		} catch (Exception e) {
		}
		// After a status of 400 or more, or an exception, result is still "" and this test fails.
		if (result.equals("0")) {
			isOk = true;
		}

		return isOk;
	
	}
 
	/**
	 * Builds a text toast. When its view is a LinearLayout with exactly one TextView child, it
	 * puts a resid image 40dp square in front of the text with a 15dp gap; otherwise it returns
	 * the plain toast.
	 */
	public static Toast makeImageToast(Context context, int resid,CharSequence text, int duration) {
		Log.e("portriss_k","C2dmReceiver makeImageToast Call");
        Toast result = Toast.makeText(context, text, duration);
        // Android 11+ text toasts come without a view: give it the old default layout.
        if (result.getView() == null) {
            // The fallback has the same shape as the default layout, a single TextView in a
            // LinearLayout, so the image is still added below.
            TextView tv = new TextView(context);
            tv.setText(text);
            LinearLayout row = new LinearLayout(context);
            row.addView(tv);
            result.setView(row);
        }

        View oldView = result.getView();

        // Do we have a toast with the default layout?
        LinearLayout group = null;
        TextView messageTextView = null;
        if (oldView instanceof LinearLayout) {
            group = (LinearLayout) oldView;
            if (group.getChildCount() == 1) {
                View child = group.getChildAt(0);
                if (child instanceof TextView) {
                    messageTextView = (TextView) child;
                }
            }
        }

        if ((group != null) && (messageTextView != null)) {

            // Center the text vertically.
            ViewGroup.LayoutParams textParams =
                    messageTextView.getLayoutParams();
            ((LinearLayout.LayoutParams) textParams).gravity = Gravity.CENTER_VERTICAL;

            // Compute 40dp in pixels for the image view.
            float scale = context.getResources().getDisplayMetrics().density;
           
            // Rounds dp to pixels: at density 2.0, size = (int)80.5 = 80 and margin = (int)30.5 =
            // 30; at density 1.5, size = 60 and margin = 23.
            int size = (int)(40 * scale + 0.5f);	// 그림의 크기
            int margin = (int)(15 * scale + 0.5f);	// 그림과 텍스트의 여백
            
            
            // Create the image view.
            ImageView image =
                    new ImageView(context);
            LinearLayout.LayoutParams imageParams =
                    new LinearLayout.LayoutParams(size, size);
            imageParams.setMargins(0, 0, margin, 0);
            imageParams.gravity = Gravity.CENTER_VERTICAL;
            image.setImageResource(resid);

            image.setLayoutParams(imageParams);

            // Put the image in front of the text.
            group.setOrientation(LinearLayout.HORIZONTAL);
            // Index 0 places the image before the text in the now horizontal row.
            group.addView(image, 0);

        }

        return result;
    }
}
