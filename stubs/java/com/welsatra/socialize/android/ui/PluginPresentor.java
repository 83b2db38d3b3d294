package com.welsatra.socialize.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsatra.socialize.android.GSAPI;
import com.welsatra.webui.plugins.GSURLCommand;

/**
 * Stands in for the GS SDK's PluginPresentor (outside code no registry serves): shows a web-UI plugin's page,
 * https://api.bsgame.vn:8443/gs/webui/&lt;plugin&gt;, in a WebView of its own activity and hands the page's commands,
 * gsapi://&lt;Command&gt;?json=&lt;JSON&gt;, to com.welsatra.webui.plugins.&lt;Command&gt;.sharedInstance().show(json, webView).
 */
public class PluginPresentor {
	public static final String PAGES = "https://api.bsgame.vn:8443/gs/webui/";

	public static void show(String plugin, Object params, Object listener, Object context) {
		Context app = GSAPI.context();
		app.startActivity(new Intent(app, PluginActivity.class).putExtra("plugin", plugin).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static class PluginActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WebView page = new WebView(this);
			page.getSettings().setJavaScriptEnabled(true);
			page.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri command = Uri.parse(url);
					if (!"gsapi".equals(command.getScheme())) {
						return false;
					}
					try {
						Class<?> c = Class.forName("com.welsatra.webui.plugins." + command.getAuthority());
						((GSURLCommand) c.getMethod("sharedInstance").invoke(null)).show(command.getQueryParameter("json"), view);
					} catch (ReflectiveOperationException e) {
						Log.e("PluginPresentor", "no command " + command.getAuthority(), e);
					}
					return true;
				}
			});
			setContentView(page);
			page.loadUrl(PAGES + getIntent().getStringExtra("plugin"));
		}
	}
}
