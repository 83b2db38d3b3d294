package com.telrivo.oppatank.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melritor.common.StaticClass;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.PushStandIn;

/** Push through C2dmReceiver: registration from the main Activity, and a message shown in front or not. */
@RunWith(RobolectricTestRunner.class)
public class C2dmReceiverTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationStoresPushId() {
		StaticClass.PUSHID = "";
		Robolectric.buildActivity(MainActivity.class).setup().get().onRegist();
		String id = PushStandIn.register();
		assertNotNull(id);
		assertEquals(id, StaticClass.PUSHID);
	}

	@Test
	public void messageToastsInFrontElseOpensShowMsg() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		PushStandIn.push("New tanks in the shop!");
		assertEquals("New tanks in the shop!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
		PushStandIn.push("Weekly ranking closes soon");
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(showMsg2.class.getName(), shown.getComponent().getClassName());
		assertEquals("Weekly ranking closes soon", shown.getDataString());
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12345));

		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		PushStandIn.push("Locked");
		assertEquals(showMsg.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
