package com.valronor.stmj.jat.newsstand.yjoms.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.yjoms.receiver.NetworkChangeReceiver;

/**
 * The app's start: tracks the foreground and listens for network changes.
 */
public class JBSMApplication extends Application {

    /**
     * Set by NetworkChangeReceiver on each network change it acts on.
     */
    private boolean isNetworkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);
        // The delivery that registering brings is not a network change.
        NetworkChangeReceiver.getInstance().setBroadcastRegisterEvent(true);
        registerReceiver(NetworkChangeReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }
}
