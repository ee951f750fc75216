/*
 * Reacts to connectivity broadcasts while the app is in the foreground. It records network
 * availability on the application object and in a shared-preference flag, and on reconnection
 * starts IP authentication and other network work. A lazily created singleton is reached through
 * getInstance, which uses double-checked locking on a volatile field. The isBroadcastRegisterEvent
 * flag lets a caller mark the next broadcast as the one delivered on registration. onReceive
 * consumes that broadcast by resetting the flag and skipping the work, so only later changes
 * trigger the network handling.
 */
package com.valronor.stmj.jat.newsstand.yjoms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.yjoms.app.ApplicationLifecycleHandler;
import com.valronor.stmj.jat.newsstand.yjoms.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.yjoms.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.yjoms.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.yjoms.utils.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unsynchronized first check.
     */
    private static volatile NetworkChangeReceiver ourInstance;

    private NetworkChangeReceiver() {

        // Throwing when an instance already exists blocks the creation of a second one after
        // getInstance has made the first.
        if (ourInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NetworkChangeReceiver getInstance() {
        if (ourInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (ourInstance == null) {
                    ourInstance = new NetworkChangeReceiver();
                }
            }
        }
        return ourInstance;
    }

    /**
     * True while the next onReceive should be treated as the registration-time delivery rather
     * than a real change.
     */
    private boolean isBroadcastRegisterEvent = false;


    public void setBroadcastRegisterEvent(boolean broadcastRegisterEvent) {
        isBroadcastRegisterEvent = broadcastRegisterEvent;
    }

    private boolean isBroadcastRegisterEvent() {
        return isBroadcastRegisterEvent;
    }

    private void performOperationsBasedOnNetworkAvailability(Context context) {
        JBSMApplication jbsmApplication = (JBSMApplication) context.getApplicationContext();
        // context.getApplicationContext() will not return null in network change receiver. So not checked for null.
        if (!AppUtils.checkNetwork(context.getApplicationContext())) {
            // When offline, the flag asks download flows to show the network dialog, and the
            // application is marked unavailable.
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);
            jbsmApplication.setNetworkAvailable(false);
        } else {
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, false);
            jbsmApplication.setNetworkAvailable(true);
            // Return if no read write permission
            if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext())) {
                // Returning here skips IP auth and the network operations, although availability
                // has already been recorded above.
                return;
            }
            // Call ip auth service in background
            IpUtils ipUtils = new IpUtils();
            ipUtils.performIpAuthInBackground(context.getApplicationContext(), null);
            // Runs right after IP auth is started, so both are triggered on each reconnect seen in
            // the foreground.
            AppUtils.handleNetworkOperations(context.getApplicationContext());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Work runs only when the intent carries extras and the flag is clear. Any other
        // broadcast, including one without extras, falls to the else branch.
        if (intent.getExtras() != null && !isBroadcastRegisterEvent()) {
            // IF it comes inside this condition we can say that broadcast receiver is triggered on network state change
            // Check ApplicationLifecycleHandler class
            if (ApplicationLifecycleHandler.INSTANCE.isAppInForeground()) {
                // app is checking in foreground mode
                performOperationsBasedOnNetworkAvailability(context);
            }
        } else {
            // Consuming the flag here means the next broadcast with extras is handled as a real
            // network change.
            setBroadcastRegisterEvent(false);
        }
    }
}
