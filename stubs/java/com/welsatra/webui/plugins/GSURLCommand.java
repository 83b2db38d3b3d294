package com.welsatra.webui.plugins;

import android.content.Intent;
import android.webkit.WebView;

/**
 * Stands in for the GS SDK's GSURLCommand (outside code no registry serves): a command a web-UI plugin page sends,
 * run by show(json, page) (PluginPresentor hands them over).
 */
public class GSURLCommand {
	public void show(String json, WebView caller) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
