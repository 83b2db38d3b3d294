package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the browser engine of a WebView under Robolectric, which loads no page: it fetches
 * the page the WebView was asked to load from the stand-in servers, fills and posts its form, and
 * hands each redirect to the WebView's client (shouldOverrideUrlLoading, onPageStarted,
 * onPageFinished) as a browser would, until a page has no form or the URL leaves https.
 */
public class Browser {

	/** The WebView of the most recent showing dialog that has one. */
	public static WebView webView() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			WebView w = find(shown.get(i).getWindow().getDecorView());
			if (w != null && shown.get(i).isShowing()) {
				return w;
			}
		}
		return null;
	}

	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * Plays the page the WebView last loaded, submitting every form with the given name/value
	 * pairs. Returns the last URL reached (a return URL, or the page that answered with no redirect).
	 */
	public static String browse(WebView view, String... fields) throws Exception {
		WebViewClient client = shadowOf(view).getWebViewClient();
		String url = shadowOf(view).getLastLoadedUrl();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append("=")
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		for (int hop = 0; hop < 10; hop++) {
			if (hop > 0 && client.shouldOverrideUrlLoading(view, url)) {
				return url;
			}
			client.onPageStarted(view, url, null);
			// Unlike a browser, this loads nothing outside https and returns the URL to the
			// caller.
			if (!url.startsWith("https://")) {
				return url;
			}
			HttpURLConnection c = open(url, null);
			if (c.getHeaderField("Location") == null) {
				String body = read(c);
				client.onPageFinished(view, url);
				if (!body.contains("<form")) {
					return url;
				}
				// A browser posts a form to its action URL; this posts it back to the page's own
				// URL, with the same fields for every form.
				c = open(url, form.toString());
				if (c.getHeaderField("Location") == null) {
					read(c);
					return url;
				}
			}
			url = c.getHeaderField("Location");
		}
		return url;
	}

	private static HttpURLConnection open(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		c.getResponseCode();
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(b);
			in.close();
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** Runs the main looper (and so the SDK's AsyncTask results) until done holds, for up to 20 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
