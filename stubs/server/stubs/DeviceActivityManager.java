package stubs;

import android.app.ActivityManager;
import android.os.Looper;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device's ActivityManager (Robolectric's, named in robolectric.properties): an app that kills its own package's
 * background processes from one of its threads ends its process, so that thread runs no more (it waits for good).
 * The process list and the tasks are the device runner's ({@link DeviceRunner#device}).
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		if (packageName.equals(RuntimeEnvironment.getApplication().getPackageName()) && Looper.myLooper() != Looper.getMainLooper()) {
			while (true) {
				LockSupport.park(this);
			}
		}
	}
}
