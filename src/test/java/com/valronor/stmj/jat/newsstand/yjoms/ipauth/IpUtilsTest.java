/*
 * Checks that when the IP-auth service refuses the connection, the stored answer stays and the
 * listener hears nothing.
 */
package com.valronor.stmj.jat.newsstand.yjoms.ipauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.valronor.stmj.jat.newsstand.yjoms.database.JBSMContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpUtilsTest {

    @Test
    public void anUnreachableServiceLeavesWhatWasKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues kept = new ContentValues();
        kept.put("auth_type", "ip");
        kept.put("is_authorized", 1);
        app.getContentResolver().insert(JBSMContract.AuthenticationTable.CONTENT_URI, kept);
        int closedPort;
        // Port 0 gets a free port from the system; closing the socket at once leaves a port where
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the ip_auth_url metadata that IpUtils reads at that closed port.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ip_auth_url", "http://127.0.0.1:" + closedPort + "/ipauth");
        List<Boolean> heard = new ArrayList<>();

        // join waits for the worker thread, so the checks below see all it did.
        new IpUtils().performIpAuthInBackground(app, heard::add).join();

        try (Cursor cursor = app.getContentResolver().query(JBSMContract.AuthenticationTable.CONTENT_URI, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            // The kept 1 remains, because the refused connection throws IOException before any
            // insert.
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("is_authorized")));
        }
        assertEquals(0, heard.size());
    }
}
