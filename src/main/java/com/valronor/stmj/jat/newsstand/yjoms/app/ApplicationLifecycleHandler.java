/*
 * Counts the app's started activities to tell whether it is in the foreground. JBSMApplication
 * registers the single INSTANCE for lifecycle callbacks at start. Each start adds one, each stop
 * takes one away, and the other callbacks do nothing.
 */
package com.valronor.stmj.jat.newsstand.yjoms.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground: true while one of its activities is started.
 */
public enum ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    private int startedActivities = 0;

    public boolean isAppInForeground() {
        // With two activities started and one stopped the count is 1, so the app still reads as in
        // the foreground.
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
