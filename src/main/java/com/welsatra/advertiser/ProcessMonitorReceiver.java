package com.welsatra.advertiser;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import com.welsatra.advertiser.cache.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Alarm-driven receiver. On each tick it matches running non-system packages against the
 * "369InstalledOfflineLog" cache, broadcasts the matches and drops them from the cache.
 */
public class ProcessMonitorReceiver extends BroadcastReceiver {
    public final static String PROCESS_SHARED_PREFS = ProcessMonitorReceiver.class.getPackage().toString() + ".PROCESS_SHARED_PREFS";
    public final static String LASTSCANNED_SHARED_PREFS = ProcessMonitorReceiver.class.getPackage().toString() + ".LASTSCANNED_SHARED_PREFS";
    public static final String TIME_OF_LAST_SCAN = ProcessMonitorReceiver.class.getPackage().toString() + ".LAST_SCAN";
    public final static String INTERVAL = ProcessMonitorReceiver.class.getPackage().toString() + ".INTERVAL";
    public final static String RUNNING = ProcessMonitorReceiver.class.getPackage().toString() + ".RUNNING";
    public final static String ENABLED = ProcessMonitorReceiver.class.getPackage().toString() + ".ENABLED";
    private boolean isDebugTag = Gate369Core.isDebugTag;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            long start = System.currentTimeMillis();
            // Ticks that arrive after setRunning(false) do nothing.
            if (isRunning(context)) {
                Map<String, String> mInstalledPackageNames = CacheManager.getCachedRequests(
                        context, "369InstalledOfflineLog");
                // An empty cache stops the alarm, so monitoring ends once every queued package has
                // been seen.
                if (mInstalledPackageNames.size() > 0) {
                    if (isDebugTag)
                        Log.d("ProcessMonitorReceiver", "scanning processes");
                    List<String> collection = scan(context);
                    if (isDebugTag)
                        Log.d("ProcessMonitorReceiver", "Logging timestamp");
                    saveTimestamp(context);
                    long timeEnd = System.currentTimeMillis();
                    if (isDebugTag)
                        Log.d("ProcessMonitorReceiver",
                                "Scan complete. total " + (timeEnd - start) + " milliseconds. sleeping");
                    for (String runningPackage : collection) {
                        // Matching is against values. Plain package entries store the name as both
                        // key and value, so the key is the package name.
                        for (Map.Entry<String, String> entry : mInstalledPackageNames.entrySet()) {
                            String item = entry.getValue();
                            if (runningPackage.compareToIgnoreCase(item) == 0) {//if found
                                String timeopen = Gate369Core.getInstance().getTimeopen(item, "369InstalledOfflineLog");
                                // A missing open time falls back to 15 seconds, which makes
                                // count_time negative.
                                if (timeopen.equals("null"))
                                    timeopen = "15";
                                /*
                                An installed package is running: broadcast it, then remove it
                                and its time key from the installed list and the cache.
                                */
                                long count_time = Long.parseLong(timeopen) * 1000 - Long.parseLong("15") * 1000 - (timeEnd - start);

                                if (count_time > 0) {
                                    // The timer only logs when it finishes. The broadcast below is
                                    // sent at once either way.
                                    new CountDownTimer(count_time, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            Log.d("ProcessMonitorReceiver", "have finished >0");
                                        }
                                    }.start();
                                } else {
                                    Log.d("ProcessMonitorReceiver", "have finished <0");
                                }

                                sendBroadCast(context, item);
                                mInstalledPackageNames.remove(entry.getKey());
                                //remove time open key
                                String key_time = entry.getKey() + "_time";
                                mInstalledPackageNames.remove(key_time);

                                // deleteRequest also removes the "<key>_time" entry from the
                                // stored preferences.
                                CacheManager.deleteRequest(entry.getKey(), context, "369InstalledOfflineLog");
                            }
                        }
                    }

                } else
                    startStopSelf(context, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True for packages carrying FLAG_SYSTEM.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns the first package name of each running process that is not a system package. Names
     * that PackageManager cannot resolve are skipped. Returns null if the scan as a whole throws.
     */
    public List<String> scan(Context appContext) {
        List<String> packageList;
        try {
            packageList = new ArrayList<String>();
            final PackageManager pm = appContext.getPackageManager();
            ActivityManager mActivityManager = (ActivityManager) appContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> rapInfoList = mActivityManager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo rapInfo : rapInfoList) {
                if (rapInfo.pkgList.length != 0) {
                    PackageInfo pkgInfo = null;
                    try {
                        pkgInfo = pm
                                .getPackageInfo(rapInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
                        // ignore system packages
                        if (!isSystemPackage(pkgInfo)) {
                            packageList.add(rapInfo.pkgList[0]);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        if (isDebugTag)
                            Log.d("ProcessMonitorReceiver", "NameNotFoundException :" + rapInfo.pkgList[0]);
                    }
                }
            }

            if (isDebugTag)
                Log.d("ProcessMonitorReceiver", "list to scan:" + packageList.toString());
        } catch (Exception e) {
            if (isDebugTag)
                Log.d("ProcessMonitorReceiver", "ex:" + e.toString());
            e.printStackTrace();
            packageList = null;
        }
        return packageList;
    }

    /**
     * Mode 2 marks a queued package observed running.
     */
    private void sendBroadCast(Context context, String packageName) {

        Intent connectivityIntent = new Intent();
        connectivityIntent.setAction("com.welsatra.advertiser.CONNECTIVITY");
        connectivityIntent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putString("mypackage", Gate369Core.appID);
        bundle.putInt("mode", 2);
        connectivityIntent.putExtras(bundle);
        context.sendBroadcast(connectivityIntent);
    }

    private void saveTimestamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                LASTSCANNED_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIME_OF_LAST_SCAN, System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastScan(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                LASTSCANNED_SHARED_PREFS, Context.MODE_PRIVATE);
        // Returns -1 if no scan has ever been saved.
        return prefs.getLong(TIME_OF_LAST_SCAN, -1);
    }

    public static void checkAndStartStop(Context context) {
        startStopSelf(context, isEnabled(context));
    }

    /**
     * Only starts the alarm. A false start and packageName are ignored.
     */
    public static void startStop(Context context, boolean start, String packageName) {
        if (start)
            startStopSelf(context, start);
    }

    /**
     * Empty or null names are not cached, but the alarm is still started whenever the cache holds
     * any entry.
     */
    public static void addInstallPackage(Context context, String packageName) {
        if (packageName != null && packageName.length() > 0) {
            try {
                CacheManager.cacheRequest(packageName, context, "369InstalledOfflineLog");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Map<String, String> mInstalledPackageNames = CacheManager.getCachedRequests(
                context, "369InstalledOfflineLog");
        if (mInstalledPackageNames.size() > 0)
            startStopSelf(context, true);
    }

    /**
     * The intent and request code 0 match every earlier call, so cancel removes the previous alarm
     * before a new one is set. The first tick fires immediately, then every getInterval
     * milliseconds.
     */
    public static void startStopSelf(Context context, boolean start) {
        long repeatTime = getInterval(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ProcessMonitorReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        if (start)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), repeatTime, pendingIntent);

        // The RUNNING flag follows the alarm state and gates onReceive.
        setRunning(context, start);
    }

    public static boolean isRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PROCESS_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(RUNNING, false);
    }

    public static void setRunning(Context context, boolean running) {
        SharedPreferences prefs = context.getSharedPreferences(
                PROCESS_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RUNNING, running);
        editor.commit();
    }

    public static boolean isEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PROCESS_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(
                PROCESS_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLED, enabled);
        editor.commit();
    }

    public static long getInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PROCESS_SHARED_PREFS, Context.MODE_PRIVATE);
        // Defaults to 30000 ms (30 seconds) between scans.
        return prefs.getLong(INTERVAL, 30000);
    }

    public static void setInterval(Context context, long interval) {
        SharedPreferences prefs = context.getSharedPreferences(
                PROCESS_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(INTERVAL, interval);
        editor.commit();
    }
}
