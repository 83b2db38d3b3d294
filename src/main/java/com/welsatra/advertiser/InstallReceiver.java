package com.welsatra.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    public static final String TAG = "InstallReceiver";
    private boolean isDebugTag = Gate369Core.isDebugTag;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read before any null check, so every broadcast this receiver gets must
        // carry an action.
        String action = intent.getAction();
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            //  install
            String packageName = intent.getDataString().substring(8);
            if (isDebugTag)
                Log.i(TAG, packageName);
            if (Gate369Core.getInstance() != null) {
                String timeopen = Gate369Core.getInstance().getTimeopen(packageName, "369ClickedOfflineLog");
                // Only packages that checkClickedPackage accepts are queued for monitoring; other
                // installs are just logged.
                if (Gate369Core.getInstance().checkClickedPackage(packageName)) {
                    sendBroadCast(context, packageName, timeopen);
                }
            }
        }
        if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            //  uninstall
            String packageName = intent.getDataString().substring(8);
            if (isDebugTag)
                Log.i(TAG, packageName);
        }
    }


    /**
     * Queues the package for the process monitor, then broadcasts mode 1 for the install itself.
     */
    private void sendBroadCast(Context context, String packageName, String timeopen) {

        // installed package, kept for offline mode
        ProcessMonitorReceiver.addInstallPackage(context, packageName);
        // <package>_time: wait time before scanning
        ProcessMonitorReceiver.addInstallPackage(context, packageName + "_time" + "|" + timeopen);

        Intent connectivityIntent = new Intent();
        connectivityIntent.setAction("com.welsatra.advertiser.CONNECTIVITY");
        connectivityIntent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putString("mypackage", Gate369Core.appID);
        // Mode 1 marks an install event. ProcessMonitorReceiver sends mode 2 when the package is
        // later seen running.
        bundle.putInt("mode", 1);
        connectivityIntent.putExtras(bundle);
        context.sendBroadcast(connectivityIntent);
    }

}
