/*
 * Follows connectivity broadcasts through the receiver that JBSMApplication registers and checks
 * what they change. That covers the dialog flag in jbsm_preferences, the app's network flag, the
 * stored IP-auth answer and the download queues. networkChanges sets the shadow network state,
 * sends a matching broadcast and drains the main looper. waitFor polls for work the receiver
 * leaves to other threads. An activity built in a test puts the app in the foreground, and
 * tearDown closes it.
 */
package com.valronor.stmj.jat.newsstand.yjoms.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.yjoms.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.yjoms.database.JBSMContract;
import com.valronor.stmj.jat.newsstand.yjoms.download.manager.bean.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Network changes through the receiver that JBSMApplication registers, with the host's network
 * state; IP authentication asks the stand-in in stubs/, which the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    private static final Uri AUTHENTICATION = JBSMContract.AuthenticationTable.CONTENT_URI;
    private static final Uri SEQUENTIAL = JBSMContract.SequentialDownloadTable.CONTENT_URI;
    private static final Uri PARALLEL = JBSMContract.ParallelDownloadTable.CONTENT_URI;

    private JBSMApplication app;
    private ContentResolver resolver;
    private ActivityController<Activity> activity;

    @Before
    public void setUp() {
        app = (JBSMApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // the app's one DBHelper outlives each test's app
        for (Uri uri : new Uri[]{AUTHENTICATION, SEQUENTIAL, PARALLEL}) {
            resolver.delete(uri, null, null);
        }
        // the delivery that registering brings on a device
        networkChanges(false);
    }

    @After
    public void tearDown() {
        // Null in the background-only test, which never builds an activity.
        if (activity != null) {
            activity.close();
        }
    }

    private void networkChanges(boolean online) {
        // Null active network info reads as offline to AppUtils.checkNetwork.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // EXTRA_NO_CONNECTIVITY is set to agree with the shadow state just set.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dialogFlag() {
        // An unwritten flag reads as false, the default given here.
        return app.getSharedPreferences("jbsm_preferences", Context.MODE_PRIVATE)
                .getBoolean("required_to_display_network_dialog_on_download", false);
    }

    private List<String> rows(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * Polls every 50 ms for up to 10 seconds, idling the main looper each round so broadcasts sent
     * from worker threads get delivered. The last assert fails the test once the deadline has
     * passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void onlineInTheForegroundClearsTheDialogAndKeepsTheIpAuthAnswer() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Offline in the foreground is expected to set the dialog flag and clear the network flag.
        networkChanges(false);
        assertTrue(dialogFlag());
        assertFalse(app.isNetworkAvailable());

        networkChanges(true);

        assertFalse(dialogFlag());
        assertTrue(app.isNetworkAvailable());
        // IP auth stores its answer on a worker thread, so this polls. 0 is what IpUtils stores
        // when the service answers with anything but 200.
        waitFor(() -> rows(AUTHENTICATION, "is_authorized").equals(Arrays.asList("0")));
    }

    @Test
    public void withoutStoragePermissionOnlyTheFlagsChange() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup();
        networkChanges(true);

        assertTrue(app.isNetworkAvailable());
        // Half a second gives background work time to show. An empty table shows that no IP auth
        // ran without the storage permission.
        Thread.sleep(500);
        assertTrue(rows(AUTHENTICATION, "is_authorized").isEmpty());
    }

    @Test
    public void inTheBackgroundNothingChanges() {
        // No activity is built here, so the app counts as in the background, and the offline
        // change is expected not to set the dialog flag.
        networkChanges(false);

        assertFalse(dialogFlag());
        networkChanges(true);
        // The online change is expected not to touch the network flag either.
        assertFalse(app.isNetworkAvailable());
    }

    @Test
    public void onlineResumesTheQueuedDownloads() throws Exception {
        // Port 0 picks a free port. The server echoes each path as its body and answers 404 for
        // paths starting with /missing.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ContentValues values = new ContentValues();
        // /missing is queued ahead of /a, showing that a failed fetch does not hold up the row
        // after it.
        for (String[] row : new String[][]{{"/missing", "m.pdf"}, {"/a", "a.pdf"}}) {
            values.put("url", base + row[0]);
            values.put("file_name", row[1]);
            resolver.insert(SEQUENTIAL, values);
        }
        // values still holds url and file_name from the loop; both are overwritten here.
        values.put("url", base + "/b");
        values.put("file_name", "b.pdf");
        resolver.insert(PARALLEL, values);
        List<String> completed = new ArrayList<>();
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
            @Override
            public void onDownloadInfoUpdated(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadingUpdateBadge(int totalPendingDownloadCount) {
            }

            @Override
            public void onDownloadCancel(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadCompleted(DownloadInfo downloadInfo) {
                completed.add(downloadInfo.getFileName());
            }
        });
        // Registered for the action AppUtils broadcasts after each finished file.
        app.registerReceiver(receiver, new IntentFilter("com.valronor.stmj.jat.newsstand.yjoms.ACTION_DOWNLOADINGRECEIVER"),
                Context.RECEIVER_NOT_EXPORTED);
        activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        try {
            networkChanges(true);
            waitFor(() -> completed.size() == 2);
            // Also waits for the IP-auth answer, so that worker has finished before the test ends.
            waitFor(() -> !rows(AUTHENTICATION, "is_authorized").isEmpty());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }

        // a.pdf comes before b.pdf because the sequential queue is drained before the parallel
        // one.
        assertEquals(Arrays.asList("a.pdf", "b.pdf"), completed);
        // Each file holds the bytes the server echoed, here "/a".
        assertArrayEquals("/a".getBytes(), Files.readAllBytes(new File(app.getExternalFilesDir(null), "a.pdf").toPath()));
        assertArrayEquals("/b".getBytes(), Files.readAllBytes(new File(app.getExternalFilesDir(null), "b.pdf").toPath()));
        // The 404 makes the URL stream throw FileNotFoundException, an IOException, so only the
        // /missing row stays queued.
        assertEquals(Arrays.asList(base + "/missing"), rows(SEQUENTIAL, "url"));
        assertTrue(rows(PARALLEL, "url").isEmpty());
    }
}
