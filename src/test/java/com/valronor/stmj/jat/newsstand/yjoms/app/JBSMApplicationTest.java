/*
 * Checks that the manifest starts JBSMApplication with its network receiver in place. With Wi-Fi
 * reported connected and an activity started, the same connectivity broadcast goes out twice. The
 * first is expected to leave isNetworkAvailable false, the second to set it true.
 */
package com.valronor.stmj.jat.newsstand.yjoms.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class JBSMApplicationTest {

    @Test
    public void startsAsTheManifestSaysAndListensForNetworkChanges() {
        JBSMApplication app = (JBSMApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        // setup() drives the activity through start, so the app counts as in the foreground.
        try (ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup()) {
            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            // onCreate marked the next delivery as the one registering brings, so this first
            // broadcast is expected to be passed over.
            assertFalse(app.isNetworkAvailable());

            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(app.isNetworkAvailable());
        }
    }
}
