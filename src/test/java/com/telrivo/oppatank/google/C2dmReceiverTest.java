package com.telrivo.oppatank.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melritor.common.StaticClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.DeviceRunner;
import stubs.PushStandIn;

/** Push through C2dmReceiver: registration from the settings' push switch, and a message shown in front or not, on the device runner's device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class C2dmReceiverTest {
	final Application app = RuntimeEnvironment.getApplication();
	DeviceRunner d = new DeviceRunner();

	/** the settings' push switch: the app's REGISTER, answered by the device, and the id stored */
	@Test
	public void thePushSwitchRegistersAndStoresPushId() {
		// Cleared first. The wait below stops on a non-empty id, so an id left by an earlier test
		// would pass at once.
		StaticClass.PUSHID = "";
		d.start();
		d.tap(400, 430);	// the notice board closes
		ReflectionHelpers.setField(ReflectionHelpers.getField(d.view, "save"), "m_bRankPopup", false);	// no weekly ranking over the lobby
		d.view.nextState("RANKING");
		d.frames(1);
		d.tap(670, 40);	// settings
		d.tap(550, 295);	// push on
		// The id is stored some frames after the tap. The loop waits up to 100 frames, then the
		// asserts report a failure.
		for (int i = 0; i < 100 && StaticClass.PUSHID.isEmpty(); i++) {
			d.frames(1);
		}
		assertTrue(StaticClass.PUSHID.startsWith("APA91b"));
		// The id is stored in the default preferences under PUSHID as well as in the static field.
		assertEquals(StaticClass.PUSHID, PreferenceManager.getDefaultSharedPreferences(app).getString("PUSHID", null));
	}

	/** a message toasts while the game is in front; once it left, showMsg2 opens with a notification; locked, showMsg */
	@Test
	public void messageToastsInFrontElseOpensShowMsg() {
		d.start();
		PushStandIn.push("New tanks in the shop!");
		assertEquals("New tanks in the shop!", ShadowToast.getTextOfLatestToast());
		// While the game is in front, only a toast appears and no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		d.activity.finish();
		// One frame after finish, so the game counts as left before the next push.
		d.frames(1);
		PushStandIn.push("Weekly ranking closes soon");
		// getNextStartedActivity takes the intent off the queue, so the locked check below sees
		// only the next one.
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(showMsg2.class.getName(), shown.getComponent().getClassName());
		assertEquals("Weekly ranking closes soon", shown.getDataString());
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12345));

		// Restricted input mode is the keyguard's locked state. The message then opens showMsg
		// instead of showMsg2.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		PushStandIn.push("Locked");
		assertEquals(showMsg.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
