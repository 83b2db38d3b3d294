/*
 * Tests the Gate369 tracking code through Gate369Core and the app's manifest receivers, with
 * Gate369StandIn taking the requests: its down flag makes calls fail, and its devices, logs and
 * partnerLogs lists record each device record, event log and partner log that reached it. Each
 * test begins with those lists emptied and a fresh connect. Work finishes asynchronously, so tests
 * poll with await, which idles the main looper between checks. Sends that fail are cached by
 * CacheManager under "369OfflineLog" and retried by a "reattemptTracking" alarm, which the tests
 * find and fire by hand.
 */
package com.welsatra.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.welsatra.advertiser.cache.CacheManager;
import com.welsatra.advertiser.cache.RequestCacheData;
import com.welsatra.socialize.android.ui.PluginPresentor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Gate369StandIn;

@RunWith(RobolectricTestRunner.class)
public class Gate369Test {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used to inspect the alarms the code schedules and to fire them, so that the open monitor's
	 * and the retry alarms' timers never have to pass.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Before
	public void connect() throws Exception {
		// The Gate369StandIn lists are static and outlive a test, so they are emptied here, after
		// start, for each test.
		Gate369StandIn.start();
		Gate369StandIn.down = false;
		Gate369StandIn.devices.clear();
		Gate369StandIn.logs.clear();
		Gate369StandIn.partnerLogs.clear();
		// These arguments come back in later checks: "dev-key" as a partner log's devid and
		// "oppatank" as the appId, gameId or appidreward.
		Gate369Core.requestGate369Connect(app, "dev-key", "oppatank", "secret");
	}

	@Test
	public void connectKeepsOneDeviceIdAndStartsTheOpenMonitor() {
		String id = Gate369Core.deviceID;
		// A second connect must reuse the device id from the first connect and must not schedule a
		// second monitor alarm.
		Gate369Core.requestGate369Connect(app, "dev-key", "oppatank", "secret");
		assertTrue(id.startsWith("emulator") && id.equals(Gate369Core.deviceID));
		assertEquals("android", Gate369Core.deviceType);
		assertTrue(ProcessMonitorReceiver.isRunning(app) && alarms.getScheduledAlarms().size() == 1);
	}

	@Test
	public void userIdIsReportedAndARefusalOrFailureIsNot() throws Exception {
		// Answers arrive asynchronously, so the list is synchronized and awaited by its size.
		List<String> answers = Collections.synchronizedList(new ArrayList<>());
		Gate369Core.updateUserId("player-7", (code, message) -> answers.add(code + message));
		Gate369Core.updateUserId("", (code, message) -> answers.add(code + message));
		await(() -> answers.size() == 2);
		Gate369StandIn.down = true;
		Gate369Core.updateUserId("player-7", (code, message) -> answers.add(code + message));
		await(() -> answers.size() == 3);
		// Each entry is the code followed by the message. The successful update gives "1" with an
		// empty message. The empty id and the call made while down both give 0 with the same
		// failure text.
		assertEquals("[1, 0Update User ID fails!!, 0Update User ID fails!!]", answers.toString());
		JSONObject device = Gate369StandIn.devices.get(0);
		// Only the successful update produced a device record.
		assertEquals(1, Gate369StandIn.devices.size());
		assertEquals("player-7 " + Gate369Core.deviceID + " oppatank", device.getString("userId") + " " + device.getString("deviceId") + " " + device.getString("appId"));
	}

	@Test
	public void installReferrerIsReported() throws Exception {
		// Decoded, the referrer is utm_source=gate369&utm_content=com.example.tanks_install_. The
		// package in utm_content, before "_install_", is reported with eventname 1.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dgate369%26utm_content%3Dcom.example.tanks_install_"));
		await(() -> Gate369StandIn.logs.size() == 1);
		JSONObject log = Gate369StandIn.logs.get(0);
		assertEquals("com.example.tanks 1 oppatank " + Gate369Core.deviceID, log.getString("packageName") + " " + log.getInt("eventname") + " " + log.getString("gameId") + " " + log.getString("deviceid"));
	}

	@Test
	public void clickedInstallAndItsFirstOpenAreReported() throws Exception {
		Gate369Core.getInstance().addClickedPackage("com.example.tanks", "20");
		PackageInfo tanks = new PackageInfo();
		tanks.packageName = "com.example.tanks";
		tanks.applicationInfo = new ApplicationInfo();
		tanks.applicationInfo.packageName = tanks.packageName;
		// The package is installed before the broadcast, as a real install would be.
		shadowOf(app.getPackageManager()).installPackage(tanks);
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tanks")));
		// The clicked package's install gives partner log mode 1.
		await(() -> Gate369StandIn.partnerLogs.size() == 1);
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo("com.example.tanks", 2000, null);
		running.pkgList = new String[] { "com.example.tanks" };
		// With the package shown as a running process, firing the monitor alarm reports its first
		// open as mode 2.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(running));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		await(() -> Gate369StandIn.partnerLogs.size() == 2);
		// The logs are checked in order: index 0 must carry mode 1 and index 1 mode 2.
		for (int mode = 1; mode <= 2; mode++) {
			JSONObject log = Gate369StandIn.partnerLogs.get(mode - 1);
			assertEquals("com.example.tanks " + mode + " oppatank dev-key", log.getString("cppackagename") + " " + log.getInt("eventname") + " " + log.getString("appidreward") + " " + log.getString("devid"));
		}
		// Once both reports went through, no install is left waiting in the offline cache.
		assertTrue(CacheManager.getCachedRequests(app, "369InstalledOfflineLog").isEmpty());
	}

	@Test
	public void unclickedInstallIsIgnored() throws Exception {
		Gate369Core.getInstance().addClickedPackage("com.example.tanks", "20");
		// The added package differs from the clicked one.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CacheManager.getCachedRequests(app, "369InstalledOfflineLog").isEmpty());
		// Only the intent this test sent is recorded, so handling the unclicked package sent no
		// broadcast of its own.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void failedSendIsCachedAndSentWhenTheConnectionReturns() throws Exception {
		Gate369StandIn.down = true;
		// With the server down and no active network, the send fails and is cached with version 1.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		broadcast(new Intent("com.welsatra.advertiser.CONNECTIVITY").putExtra("referrer", "com.example.tanks"));
		await(() -> cachedVersion() == 1);
		Gate369StandIn.down = false;
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The connectivity broadcast reports a connection again, which must resend the cached
		// event and empty the cache.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		await(() -> Gate369StandIn.logs.size() == 1);
		assertEquals("com.example.tanks", Gate369StandIn.logs.get(0).getString("packageName"));
		assertEquals(0, cachedVersion());
	}

	@Test
	public void failingSendIsRetriedThreeTimesThenDropped() throws Exception {
		Gate369StandIn.down = true;
		broadcast(new Intent("com.welsatra.advertiser.CONNECTIVITY").putExtra("referrer", "com.example.tanks"));
		for (int retry = 1; retry <= 3; retry++) {
			// Each failed attempt raises the cached version by one: 1 after the first send, then 2
			// and 3 after the retries fired here.
			int version = retry;
			await(() -> cachedVersion() == version && reattempt() != null);
			alarms.fireAlarm(reattempt());
		}
		// The third fired alarm starts a last attempt that finishes off the test thread. The test
		// therefore runs the looper and waits a fixed second before checking that the event was
		// dropped rather than cached again.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		assertEquals(0, cachedVersion());
	}

	@Test
	public void rewardListReachesTheOfferwallPage() throws Exception {
		// A CONNECTIVITY broadcast carrying mode 2 sends a partner log for com.example.tanks,
		// which must then appear in the reward list.
		broadcast(new Intent("com.welsatra.advertiser.CONNECTIVITY").putExtra("packageName", "com.example.tanks").putExtra("mypackage", "oppatank").putExtra("mode", 2));
		await(() -> Gate369StandIn.partnerLogs.size() == 1);
		Gate369Core.showOfferwallScreen();
		// The offerwall activity is built from the intent showOfferwallScreen started. Its page is
		// the first child of the content view.
		PluginPresentor.PluginActivity wall = Robolectric.buildActivity(PluginPresentor.PluginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WebView page = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PluginPresentor.PAGES + "gamelist", shadowOf(page).getLastLoadedUrl());
		String command = "gsapi://TrackReward?json=" + Uri.encode("{\"callbackId\":\"list\",\"gameid\":\"oppatank\"}");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, command);
		await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
		String callback = shadowOf(page).getLastLoadedUrl();
		// The answer is loaded as javascript:gsCallback('list',<json>). Cutting the prefix and the
		// closing parenthesis leaves the JSON.
		JSONObject list = new JSONObject(callback.substring("javascript:gsCallback('list',".length(), callback.length() - 1));
		assertEquals("com.example.tanks", list.getJSONArray("data").getJSONObject(0).getString("cppackagename"));
		Gate369StandIn.down = true;
		// With the server down, the same command must produce a different callback whose JSON
		// holds errorCode 500032.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, command);
		await(() -> !shadowOf(page).getLastLoadedUrl().equals(callback));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"errorCode\":500032"));
	}

	/** Sends a broadcast as Android routes it to manifest receivers: to each one whose filter matches it (Robolectric
	 * registers them by their actions alone). */
	private void broadcast(Intent intent) {
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// Each copy names one receiver class, so each matching receiver gets exactly one
			// delivery. The caller's intent is left unchanged.
			app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
		}
	}

	private ShadowAlarmManager.ScheduledAlarm reattempt() {
		// Returns the first scheduled alarm whose PendingIntent holds a "reattemptTracking"
		// intent, or null while none is scheduled.
		return alarms.getScheduledAlarms().stream().filter(a -> "reattemptTracking".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElse(null);
	}

	/** The version of the one cached event, 0 when none is cached. */
	private int cachedVersion() {
		// Returns on the first entry, reading its version through RequestCacheData.
		for (String cached : CacheManager.getCachedRequests(app, "369OfflineLog").values()) {
			return new RequestCacheData(cached).getVersion();
		}
		return 0;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, idling the main looper so posted work runs and sleeping 20 ms,
		// which gives about ten seconds. The final assert turns a timeout into a test failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
