package com.welsatra.advertiser.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welsatra.advertiser.Gate369Core;
import com.welsatra.socialize.android.ui.PluginPresentor;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Gate369StandIn;

/**
 * The tracker as the app that bundles it calls it, under Robolectric, against the Gate369 stand-in (which prints
 * what it receives): connect, report the player's user id, an offer click followed by that app's install and first
 * open (the open made offline, cached and sent when the connection returns), and the offer wall's reward list.
 * Lines starting "android:" are the host's part. Run:
 * {@code mvn -q test-compile exec:exec@run -Drun.class=com.welsatra.advertiser.example.Gate369Example}
 */
@RunWith(RobolectricTestRunner.class)
public class Gate369Example {
	private static final String OFFER = "com.example.tanks";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Test
	public void run() throws Exception {
		Gate369StandIn.start();
		Gate369Core.requestGate369Connect(app, "dev-key", "oppatank", "secret");
		System.out.println("app: connected as device " + Gate369Core.deviceID);
		// A one-element array, because the lambda below can only capture an effectively final
		// local; the callback writes its code and message into slot 0.
		String[] answer = new String[1];
		Gate369Core.updateUserId("player-7", (code, message) -> answer[0] = code + " " + message);
		await(() -> answer[0] != null);
		System.out.println("app: updateUserId answered " + answer[0]);

		// Records the click before the install so the tracker can tie the later install broadcast
		// to this offer.
		Gate369Core.getInstance().addClickedPackage(OFFER, "20");
		System.out.println("app: offer " + OFFER + " clicked");
		System.out.println("android: " + OFFER + " installed");
		PackageInfo offer = new PackageInfo();
		offer.packageName = OFFER;
		offer.applicationInfo = new ApplicationInfo();
		offer.applicationInfo.packageName = OFFER;
		// Gives the shadow package manager a package with the offer's name, so lookups made while
		// handling PACKAGE_ADDED find it installed.
		shadowOf(app.getPackageManager()).installPackage(offer);
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OFFER)));
		await(() -> Gate369StandIn.partnerLogs.size() == 1);

		System.out.println("android: connection lost; " + OFFER + " opened; the process monitor's alarm goes off");
		Gate369StandIn.down = true;
		shadowOf(network).setActiveNetworkInfo(null);
		// Shows the offer as a running process (pid 2000) listing its own package, which is what
		// the monitor's alarm looks for.
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo(OFFER, 2000, null);
		running.pkgList = new String[] { OFFER };
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(running));
		// peekNextScheduledAlarm returns the earliest pending alarm; the run relies on that being
		// the tracker's process monitor.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// The open could not be sent, so the wait ends once the "369OfflineLog" preferences hold
		// an entry.
		await(() -> !app.getSharedPreferences("369OfflineLog", 0).getAll().isEmpty());
		System.out.println("app: cached " + app.getSharedPreferences("369OfflineLog", 0).getAll().values());
		System.out.println("android: connection back");
		Gate369StandIn.down = false;
		// A connected Wi-Fi network (subtype 0, available), so a connectivity check made while the
		// broadcast is handled sees the link up.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// EXTRA_NO_CONNECTIVITY false tells the receivers that the connection is back, which lets
		// the cached open be resent.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		await(() -> Gate369StandIn.partnerLogs.size() == 2);

		Gate369Core.showOfferwallScreen();
		Intent shown = shadowOf(app).getNextStartedActivity();
		// Builds the PluginActivity from the intent the tracker started; its WebView is the first
		// child of the content view.
		WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(PluginPresentor.PluginActivity.class, shown).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("android: offer wall shows " + shadowOf(page).getLastLoadedUrl() + "; the page asks TrackReward for its list");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gsapi://TrackReward?json=" + Uri.encode("{\"callbackId\":\"list\",\"gameid\":\"oppatank\"}"));
		// The answer returns to the page as a loaded javascript: URL, so the wait watches the last
		// loaded URL.
		await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
		System.out.println("app: the page got " + shadowOf(page).getLastLoadedUrl());
	}

	/** Sends a broadcast as Android routes it to manifest receivers: to each one whose filter matches it. */
	private void broadcast(Intent intent) {
		// queryBroadcastReceivers gives only receivers whose manifest filters match this intent;
		// for no match nothing is sent.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// Copies the intent so the caller's stays untouched, and addresses each copy to one
			// receiver class.
			app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
		}
	}

	/**
	 * Polls up to 500 times with a 20 ms sleep, about 10 s in all, idling the main looper each
	 * round so posted work and callbacks run.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more after the loop, because the last idle may have completed the work.
		if (!done.getAsBoolean()) {
			throw new AssertionError("no answer within 10 s");
		}
	}
}
