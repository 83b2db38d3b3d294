package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the push and page server of com.melritor.common (http://push.example/mk/...: the notice, charge,
 * review and agree pages, and setpush.jsp, which records the encrypted d it gets and answers "0"), and for Google's
 * C2DM service on the device (registration answered with a REGISTRATION broadcast, messages sent as RECEIVE).
 * Also does the WebView's loading, which Robolectric leaves out: fetches the page and calls the client's callbacks.
 */
public class PushStandIn {
	/** the d values setpush.jsp received, in order */
	public static final List<String> setPush = new CopyOnWriteArrayList<>();

	public static void start() throws IOException {
		StandInWeb.handle("push.example", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/mk/setpush.jsp")) {
				setPush.add(StandInWeb.params(ex).get("d"));
				StandInWeb.reply(ex, 200, "0\n");
			} else if (path.matches("/mk/(notice|charge|review|agree)\\.jsp")) {
				String page = path.substring(4, path.length() - 4);
				StandInWeb.reply(ex, 200, "<html><body><h3>" + page + "</h3><p>OppaTank " + page + " page</p>"
						+ "<a href=\"gm:com.telrivo.oppatank.google\">Google Play</a> <a href=\"tstore:0000000001\">T store</a>"
						+ " <a href=\"oz:Q00000001\">U+ store</a> <a href=\"om:51000001:8100001\">olleh market</a></body></html>");
			} else {
				StandInWeb.reply(ex, 404, "");
			}
		});
	}

	/** Loads the page the WebView was last asked for from the stand-in and tells its client; returns the page. */
	public static String load(WebView view) throws IOException {
		String url = shadowOf(view).getLastLoadedUrl();
		String body;
		try (InputStream in = new URL(url).openStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// A real WebView also runs the page's scripts and routes link taps through
		// shouldOverrideUrlLoading. Here only the start and finish callbacks fire, and both come
		// after the whole body has been read.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return body;
	}

	/**
	 * C2DM: answers the REGISTER service intent the app started last with a REGISTRATION broadcast carrying a new
	 * registration_id to the app's package; returns the id, or null when no registration was asked for.
	 */
	public static String register() {
		Application app = RuntimeEnvironment.getApplication();
		Intent req = shadowOf(app).getNextStartedService();
		if (req == null || !"com.google.android.c2dm.intent.REGISTER".equals(req.getAction())) {
			return null;
		}
		String pkg = ((PendingIntent) req.getParcelableExtra("app")).getCreatorPackage();
		String id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(pkg).addCategory(pkg)
				.putExtra("registration_id", id));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return id;
	}

	/** C2DM: delivers a message to the app as a RECEIVE broadcast with extra msg. */
	public static void push(String msg) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("msg", msg));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
