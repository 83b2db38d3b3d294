package com.telrivo.oppatank.common;

import android.util.Log;

/**
 * Shared constants and logging helpers for the game.
 */
public class C
{
	public final static String TAG = "portriss_k";
	public static boolean isFirstExec = false;
	   
	public static final boolean DEV_MODE = false;
	public static final int SERVER_PORT = 6000;
	// The game server's address comes from the setting oppatank.server; the fixed one is only its fallback.
	public static final String LOGIN_ADDR 		= System.getProperty("oppatank.server", "203.0.113.10");
	public static final String SERVER_ADDR 	= System.getProperty("oppatank.server", "203.0.113.10");
	public static final String MK_HOST 			= System.getProperty("oppatank.server", "203.0.113.10");
	
	/**
	 * Writes a debug log only when DEV_MODE is true, so release builds stay silent.
	 */
	public static void log(String msg)
	{
		if (DEV_MODE == false) {
			return;
		}
		Log.d(TAG, msg);
	}
	
}
