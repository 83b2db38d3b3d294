package com.welsatra.base;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Stands in for the GS SDK's GSRequest (outside code no registry serves): an API call, sent as
 * http(s)://api.bsgame.vn/&lt;method&gt; with the API key and the parameters as a query string (the form body of a
 * POST). Its code is the reply's "errorCode", else 0 for HTTP 200 and the HTTP status otherwise.
 */
public class GSRequest {
	protected String apiMethod;
	private final String apiKey;
	private final GSObject params;
	private final boolean useHTTPS;
	private GSLogger logger;

	public GSRequest(String apiKey, String secretKey, String userKey, String apiMethod, GSObject params, boolean useHTTPS) {
		this.apiKey = apiKey;
		this.apiMethod = apiMethod;
		this.params = params;
		this.useHTTPS = useHTTPS;
	}

	public GSResponse send(String httpMethod, int timeoutMS) throws IOException {
		String qs = "apiKey=" + Uri.encode(apiKey) + "&" + buildQS(params);
		boolean post = "POST".equals(httpMethod);
		URL url = new URL((useHTTPS ? "https" : "http") + "://api.bsgame.vn/" + apiMethod + (post ? "" : "?" + qs));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(timeoutMS);
		c.setReadTimeout(timeoutMS);
		c.setRequestMethod(httpMethod);
		if (post) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(qs.getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		if (in != null) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				body.write(b, 0, n);
			}
		}
		String reply = body.toString("UTF-8");
		int code = status == 200 ? 0 : status;
		try {
			code = new GSObject(reply).json.optInt("errorCode", code);
		} catch (Exception notJson) {
		}
		return new GSResponse(apiMethod, params, code, reply, logger);
	}

	public void send(final GSResponseListener listener, final Object context) {
		new Thread(() -> {
			GSResponse r;
			try {
				r = send("POST", 30000);
			} catch (IOException e) {
				r = new GSResponse(apiMethod, params, 500000, e.toString(), logger);
			}
			if (listener != null) {
				listener.onGSResponse(apiMethod, r, context);
			}
		}).start();
	}

	/** The parameters as a URL query string. */
	public static String buildQS(GSObject params) {
		StringBuilder qs = new StringBuilder();
		for (Iterator<String> keys = params.json.keys(); keys.hasNext();) {
			String key = keys.next();
			qs.append(qs.length() > 0 ? "&" : "").append(Uri.encode(key)).append('=').append(Uri.encode(params.json.opt(key).toString()));
		}
		return qs.toString();
	}

	public void setLogger(GSLogger logger) {
		this.logger = logger;
	}

	public GSLogger getLogger() {
		return logger;
	}

	public String getMethod() {
		return apiMethod;
	}

	public GSObject getParams() {
		return params;
	}
}
