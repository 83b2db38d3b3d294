package com.welsatra.webui;

import android.webkit.WebView;

import com.welsatra.base.GSObject;

/**
 * Stands in for the GS SDK's GSCallbackEngine (outside code no registry serves): hands a command's result to the
 * page that sent it, as gsCallback(callbackId, result).
 */
public class GSCallbackEngine {
	public static void invokeCallback(String callbackId, GSObject result, WebView caller) {
		caller.loadUrl("javascript:gsCallback('" + callbackId + "'," + result.toJsonString() + ")");
	}
}
