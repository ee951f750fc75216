/*
 * Drives ArticleDownloadReceiver and DownloadActionChangeReceiver with broadcasts through the
 * Robolectric app. Each test records in heard which listener call each broadcast turns into.
 * register builds one filter from several actions. send attaches a DownloadInfo with the status
 * and a pending count only when given, then drains the main looper so the receiver has run before
 * the next line.
 */
package com.valronor.stmj.jat.newsstand.yjoms.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.yjoms.download.manager.bean.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The receivers registered as a screen registers them, the broadcasts sent through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

    private static final String MEDIA_INFO = "com.valronor.stmj.jat.newsstand.yjoms.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO";
    private static final String STATUS = "com.valronor.stmj.jat.newsstand.yjoms.intent.action.GET_DOWNLOADED_ARTICLE_STATUS";
    private static final String DETAILS = "com.valronor.stmj.jat.newsstand.yjoms.ACTION_DOWNLOAD_DETAILS";
    /**
     * DOWNLOADING is the action AppUtils broadcasts completed downloads on.
     */
    private static final String DOWNLOADING = "com.valronor.stmj.jat.newsstand.yjoms.ACTION_DOWNLOADINGRECEIVER";
    private static final String BADGE = "com.valronor.stmj.jat.newsstand.yjoms.downloadingbroadcast";

    private Application app;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void register(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, which these all
        // are.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void send(String action, Integer status, Integer count) {
        Intent intent = new Intent(action);
        if (status != null) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadStatus(status);
            intent.putExtra("extra_download_info", downloadInfo);
        }
        if (count != null) {
            intent.putExtra("extra_total_pending_download_count", count);
        }
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs onReceive now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articleDownloadBroadcastsReachTheListener() {
        ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
        // The lowercase form of the status action is registered too, to see which spelling reaches
        // the listener.
        register(receiver, MEDIA_INFO, STATUS, STATUS.toLowerCase());
        // Sent before any listener is set, so this delivery is expected to add nothing to heard.
        send(MEDIA_INFO, 1, null);
        receiver.setDownloadStatusChangeListener(info -> heard.add(info.getDownloadIntentFilterAction()));

        send(MEDIA_INFO, 1, null);
        send(STATUS.toLowerCase(), 1, null);
        send(STATUS, null, null);

        // Left out: the delivery before the listener, and the upper-case status broadcast sent
        // without a DownloadInfo.
        assertEquals(Arrays.asList(MEDIA_INFO, STATUS.toLowerCase()), heard);
    }

    @Test
    public void downloadActionBroadcastsReachTheirCallbacks() {
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        register(receiver, DETAILS, DOWNLOADING, BADGE);
        receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
            @Override
            public void onDownloadInfoUpdated(DownloadInfo downloadInfo) {
                heard.add("details " + downloadInfo.getDownloadIntentFilterAction());
            }

            @Override
            public void onDownloadingUpdateBadge(int totalPendingDownloadCount) {
                heard.add("badge " + totalPendingDownloadCount);
            }

            @Override
            public void onDownloadCancel(DownloadInfo downloadInfo) {
                heard.add("cancel " + downloadInfo.getDownloadIntentFilterAction());
            }

            @Override
            public void onDownloadCompleted(DownloadInfo downloadInfo) {
                heard.add("completed " + downloadInfo.getDownloadStatus());
            }
        });

        send(DETAILS, 1, null);
        // On the downloading action the status picks the callback. 45 is expected to mean cancel,
        // and 8, DownloadManager.STATUS_SUCCESSFUL, to mean completed.
        send(DOWNLOADING, 45, null);
        send(DOWNLOADING, 8, null);
        // The badge action passes the count extra on, here 3.
        send(BADGE, 1, 3);
        // With no count extra the badge callback is expected to get 0.
        send(BADGE, 1, null);
        // This and the next broadcast carry no DownloadInfo and are expected to call nothing, even
        // the badge one with a count.
        send(DETAILS, null, null);
        send(BADGE, null, 3);

        assertEquals(Arrays.asList("details " + DETAILS, "cancel " + DOWNLOADING, "completed 8", "badge 3", "badge 0"), heard);
    }
}
